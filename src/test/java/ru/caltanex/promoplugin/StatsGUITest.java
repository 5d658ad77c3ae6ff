/*
 * Checks the statistics inventory that exitpromocod opens for a code, and the actions behind its
 * slots, driven by click lines naming a player and a slot. Each test starts with Alex as an
 * operator and G1 created by the console.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class StatsGUITest {
    private TestServer test;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer();
        test.run("join Alex op", "createpromocod G1");
    }

    @AfterEach
    void stop() {
        test.server.stop();
    }

    @Test
    void exitpromocodOpensTheStats() {
        String out = test.expect("[Alex] opens Промокод: G1\n", "as Alex exitpromocod G1");
        // Slot 13 holds a name tag with the code and its command; glass panes are left out of the
        // printed slots.
        assertTrue(out.contains("[Alex]   13: 1 NAME_TAG \"Код\" [Название: G1, Команда: /promocod G1]"), out);
    }

    @Test
    void pagesGoForwardAndBack() {
        // Eight purchases fill more than one page: slot 37 goes forward and prints nothing on the
        // last page, and slot 35 goes back.
        for (int i = 0; i < 8; i++) {
            test.run("promopurchase Bob G1 10");
        }
        test.expect("\"Страница 1/2\"", "as Alex exitpromocod G1");
        test.expect("\"Страница 2/2\"", "click Alex 37");
        assertEquals("", test.run("click Alex 37"));
        test.expect("\"Страница 1/2\"", "click Alex 35");
    }

    @Test
    void exportRefreshCopyPlayersInfoAndClose() {
        // Bob's purchase of 100 gives G1 a 10 percent share of 10.00, which the export and info
        // slots show.
        test.run("promopurchase Bob G1 100", "as Alex exitpromocod G1");
        test.expect("[Alex] Bob | 10.00 руб | ", "click Alex 45");
        test.expect("[Alex] Статистика промокода G1 обновлена.", "click Alex 46");
        test.expect("[Alex] Название промокода: G1", "click Alex 47");
        test.expect("[Alex] • Bob", "click Alex 48");
        test.expect("[Alex] Общий доход: 10.00 руб", "click Alex 52");
        test.expect("[Alex] closes the inventory", "click Alex 53");
    }

    @Test
    void toggleResetAndDelete() {
        // Alex uses G1 first, so the reset in slot 50 has a use to clear.
        test.run("as Alex promocod G1", "as Alex exitpromocod G1");
        test.expect("[Alex] Промокод G1 отключён.", "click Alex 49");
        test.expect("[Alex] Промокод G1 неактивен!", "as Alex promocod G1");
        test.expect("[Alex] Промокод G1 включён.", "click Alex 49");

        test.expect("[Alex] Статистика использований промокода G1 сброшена.", "click Alex 50");
        assertEquals(0, test.plugin.getSQLiteManager().loadPromoCode("G1").getUses());

        test.expect("[Alex] Промокод G1 удалён.", "click Alex 51");
        test.expect("[Alex] Промокод G1 не найден!", "as Alex promocod G1");
        // A code re-created under the deleted name can be used by Alex again, so his earlier
        // activation does not carry over to it.
        test.expect("[Alex] Вы активировали промокод G1", "createpromocod G1", "as Alex promocod G1");
    }

    @Test
    void dragsAndRightClicksDoNothing() {
        test.run("as Alex exitpromocod G1");
        Player alex = test.server.getPlayer("Alex");
        // Drags on the open statistics inventory are cancelled, and a right click on the close
        // slot does nothing.
        assertTrue(test.server.getPluginManager().callEvent(new InventoryDragEvent(alex, alex.getOpenInventory())).isCancelled());
        assertEquals("", test.run("click Alex 53 right"));
    }
}
