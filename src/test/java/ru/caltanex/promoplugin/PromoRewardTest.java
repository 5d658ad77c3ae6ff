/*
 * Checks a code made by the console from the starter template and redeemed by the non-operator
 * Bob. Bob gets the items of the stored code, a give command for experience bottles that this
 * server answers as unknown, a kit message and the kits.starter permission, and the code records
 * one use.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PromoRewardTest {
    @Test
    void templateRewardsAreGivenFromTheStoredCode() throws Exception {
        TestServer test = new TestServer();
        test.run("join Bob", "createpromocod T2 starter");

        String out = test.expect("[Bob] +3 DIAMOND\n[Bob] +10 GOLD_INGOT\n", "as Bob promocod T2");
        assertTrue(out.contains("[Server] Unknown command: give Bob experience_bottle 16"), out);
        assertTrue(out.contains("[Bob] Вы получили стартовый набор!"), out);
        assertTrue(test.server.getPlayer("Bob").hasPermission("kits.starter"));
        assertEquals(1, test.plugin.getSQLiteManager().loadPromoCode("T2").getUses());
        test.server.stop();
    }
}
