/*
 * Checks that the plug-in loads from its plugin.yml and reports enabling, and that an operator's
 * createpromocod succeeds with the default maximum of one use.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PluginTest {
    @Test
    void enablesFromPluginYmlAndAnswersAPlayersCommand() throws Exception {
        TestServer test = new TestServer();
        assertTrue(test.run().contains("[PromoPlugin] PromoPlugin успешно включён!"));

        String out = test.expect("[Alex] Промокод Test1 успешно создан!", "join Alex op", "as Alex createpromocod Test1");
        assertTrue(out.contains("[Alex] Максимум использований: 1"), out);
        test.server.stop();
    }
}
