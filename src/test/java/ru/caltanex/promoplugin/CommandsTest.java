/*
 * Drives the plug-in through a TestServer whose console lines join players, run commands as them
 * and advance ticks. It then checks the printed output and, in places, the SQLite data. Each test
 * gets a fresh server with Alex joined as an operator before the plug-in loads. The output of
 * loading is kept in enable, and the server is stopped after each test.
 */
package ru.caltanex.promoplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CommandsTest {
    private TestServer test;
    private String enable;

    @BeforeEach
    void start() throws Exception {
        test = new TestServer("join Alex op");
        // The first run call returns everything printed since the server was built, so this holds
        // the enable messages.
        enable = test.run();
    }

    @AfterEach
    void stop() {
        test.server.stop();
    }

    @Test
    void operatorsGetPromoPermissionsAtEnableAndOnJoin() {
        assertTrue(enable.contains("[PromoPlugin] Выданы все права игроку: Alex"), enable);
        // Operators who join after enable get the permissions too; the non-operator Dan does not.
        test.expect("[PromoPlugin] Выданы все права игроку: Carl", "join Carl op");
        assertFalse(test.run("join Dan").contains("Выданы все права"));
    }

    @Test
    void autoPromoCodeAtEnableThenHourlyUntilDisabled() {
        // An automatic code is H followed by six upper-case letters or digits.
        Matcher code = Pattern.compile("Создан авто-промокод: (H[A-Z0-9]{6})").matcher(enable);
        assertTrue(code.find(), enable);
        test.expect("[Alex] +1 DIAMOND\n[Alex] +5 GOLD_INGOT\n", "as Alex promocod " + code.group(1));

        // Nothing new after 71999 ticks and a code at the next tick put the hourly period at 72000
        // ticks, which is 20 ticks a second for 3600 seconds.
        assertFalse(test.tick(71999).contains("Создан авто-промокод"));
        assertTrue(test.tick(1).contains("[Alex] [АВТО-ПРОМОКОД] Создан промокод H"));
        // After the server stops, a whole further period creates no code, which checks that the
        // repeating task was cancelled.
        test.server.stop();
        assertFalse(test.tick(72000).contains("Создан авто-промокод"));
    }

    @Test
    void purchaseRecordsTheCodesShareAndExportReportsIt() {
        test.run("createpromocod P1");
        // The code's share is 10 percent, so a purchase of 250 puts 25.00 into its income.
        String out = test.expect("[Console] В доход промокода: 25.00 руб (10.0%)", "promopurchase Alex P1 250");
        assertTrue(out.contains("[Alex] Ваша покупка с промокодом P1 записана!"), out);

        out = test.expect("[Console] Alex | 25.00 руб | ", "promoexport P1");
        assertTrue(out.contains("[Console] === Итого: 25.00 руб | Записей: 1 ==="), out);
    }

    @Test
    void resetSetsUsesBackToZero() {
        test.run("createpromocod R1", "as Alex promocod R1");
        test.expect("[Console] Было использований: 1 -> 0", "promoreset R1");
        assertEquals(0, test.plugin.getSQLiteManager().loadPromoCode("R1").getUses());
    }

    @Test
    void reloadReadsTheChangedConfig() throws Exception {
        Path config = Path.of("plugins/PromoPlugin/config.yml");
        // The edit relies on the generated config holding "default-max-uses: 1"; if that text is
        // absent, nothing changes and the later check for 7 fails.
        Files.writeString(config, Files.readString(config).replace("default-max-uses: 1", "default-max-uses: 7"));
        test.expect("[Alex] Конфигурация PromoPlugin перезагружена!", "as Alex promoreload");
        test.expect("[Console] Максимум использований: 7", "createpromocod C1");
    }

    @Test
    void dailyRewardAndStats() {
        String out = test.expect("[Alex] +64 STONE [Ежедневная награда]", "as Alex dailyreward");
        assertTrue(out.contains("[Alex] Серия: 1 дней"), out);
        test.expect("[Alex] Всего получено: 1 раз", "as Alex dailyreward stats");
    }

    @Test
    void dailyStreakBonuses() throws Exception {
        // A row dated yesterday with streak 29 makes today's claim the 30th in a row, which prints
        // both bonus items and 600 coins.
        try (Statement statement = test.plugin.getSQLiteManager().getConnection().createStatement()) {
            statement.execute("INSERT INTO daily_rewards (player_uuid, player_name, reward_date, streak) VALUES ('"
                + test.server.getPlayer("Alex").getUniqueId() + "', 'Alex', '" + LocalDate.now().minusDays(1) + "', 29)");
        }
        String out = test.expect("[Alex] +1 DIAMOND [Недельный бонус]", "as Alex dailyreward");
        assertTrue(out.contains("[Alex] +1 EMERALD [Месячный бонус]"), out);
        assertTrue(out.contains("[Alex] Бонус за серию: 600 монет!"), out);
        assertTrue(out.contains("[Alex] Серия: 30 дней"), out);

        try (Statement statement = test.plugin.getSQLiteManager().getConnection().createStatement()) {
            // getOfflinePlayer gives the same name-based UUID that Bob gets on joining, so the row
            // inserted before he joins is his.
            statement.execute("INSERT INTO daily_rewards (player_uuid, player_name, reward_date, streak) VALUES ('"
                + test.server.getOfflinePlayer("Bob").getUniqueId() + "', 'Bob', '" + LocalDate.now().minusDays(2) + "', 29)");
        }
        // A last claim two days ago breaks the series: it restarts at 1, and the lower-case search
        // finds no weekly or monthly bonus tag.
        out = test.expect("[Bob] Серия: 1 дней", "join Bob", "as Bob dailyreward");
        assertFalse(out.contains("бонус"), out);
    }

    @Test
    void rewardsThatDoNotFitTheInventoryDropBesideThePlayer() {
        // Filling all 36 slots of the player inventory leaves addItem no free slot, so the plug-in
        // drops the rewards in the world instead.
        for (int slot = 0; slot < 36; slot++) {
            test.server.getPlayer("Alex").getInventory().setItem(slot, new ItemStack(Material.STONE, 1));
        }
        test.expect("[World] drops 64 STONE [Ежедневная награда]", "as Alex dailyreward");
        test.expect("[World] drops 3 DIAMOND", "createpromocod F1 starter", "as Alex promocod F1");
    }
}
