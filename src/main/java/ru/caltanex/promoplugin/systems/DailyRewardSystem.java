/*
 * Tracks one daily reward claim per player per calendar day in the daily_rewards SQLite table and
 * hands out items for it. The constructor creates the table. claimReward then checks
 * canClaimReward for a row dated today, derives the new streak from getStreak, upserts today's row
 * and calls giveRewards. Each method opens its own connection from the shared SQLiteManager. Dates
 * are stored as ISO yyyy-MM-dd strings from LocalDate.now(), so "today" follows the server's
 * default time zone.
 */
package ru.caltanex.promoplugin.systems;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;

import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.database.SQLiteManager;

public class DailyRewardSystem {
    private final Main plugin;
    private final SQLiteManager database;

    public DailyRewardSystem(Main plugin) {
        this.plugin = plugin;
        this.database = plugin.getSQLiteManager();
        initializeTable();
    }

    /**
     * Runs once from the constructor, and IF NOT EXISTS makes repeated starts harmless. The UNIQUE
     * pair of player_uuid and reward_date is what the upsert in claimReward conflicts on. A
     * failure here is only logged, so later queries then fail and log on their own.
     */
    private void initializeTable() {
        String sql = """
            CREATE TABLE IF NOT EXISTS daily_rewards (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                reward_date DATE NOT NULL,
                streak INTEGER DEFAULT 1,
                last_claim TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                UNIQUE(player_uuid, reward_date)
            )
            """;

        try (Connection conn = database.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(sql);
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка создания таблицы daily_rewards: " + e.getMessage());
        }
    }

    /**
     * True when the player has no row for today's date; any such row counts, whatever its
     * last_claim. On a database error it returns false, so no claim goes ahead then.
     */
    public boolean canClaimReward(Player player) {
        String sql = "SELECT last_claim FROM daily_rewards WHERE player_uuid = ? AND reward_date = ?";
        
        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, player.getUniqueId().toString());
            pstmt.setString(2, LocalDate.now().toString());
            
            try (ResultSet rs = pstmt.executeQuery()) {
                return !rs.next(); // Может получить если записи нет
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка проверки ежедневной награды: " + e.getMessage());
            return false;
        }
    }

    public boolean claimReward(Player player) {
        if (!canClaimReward(player)) {
            player.sendMessage("§cВы уже получили ежедневную награду сегодня!");
            return false;
        }

        // Today has no row, as just checked, so getStreak returns yesterday's stored streak, or 0
        // if the player missed a day. For example, 4 yesterday gives 5 now, and a gap gives 1.
        int streak = getStreak(player) + 1;

        // If a row for today already exists, the UNIQUE conflict updates its streak and last_claim
        // instead of throwing.
        String sql = """
            INSERT INTO daily_rewards (player_uuid, player_name, reward_date, streak)
            VALUES (?, ?, ?, ?)
            ON CONFLICT(player_uuid, reward_date) DO UPDATE SET
                streak = excluded.streak,
                last_claim = CURRENT_TIMESTAMP
            """;

        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, player.getUniqueId().toString());
            pstmt.setString(2, player.getName());
            pstmt.setString(3, LocalDate.now().toString());
            pstmt.setInt(4, streak);
            
            // Items are handed out only after this write succeeds; if it throws, the catch below
            // logs it and nothing is given.
            pstmt.executeUpdate();

            // Выдать награду
            giveRewards(player, streak);
            player.sendMessage("§a§lЕжедневная награда!");
            player.sendMessage("§7Серия: §6" + streak + " §7дней");
            return true;

        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка выдачи ежедневной награды: " + e.getMessage());
            return false;
        }
    }

    /**
     * Finds the newest row dated yesterday or later. ISO date strings sort in chronological order,
     * so the string >= test works as a date test. Returns 0 when there is no such row or on error.
     */
    public int getStreak(Player player) {
        // Серия жива, только если награда получена сегодня или вчера
        String sql = "SELECT streak FROM daily_rewards WHERE player_uuid = ? AND reward_date >= ? ORDER BY reward_date DESC LIMIT 1";
        
        try (Connection conn = database.getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, player.getUniqueId().toString());
                pstmt.setString(2, LocalDate.now().minusDays(1).toString());
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt("streak");
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения серии: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Bonuses stack: stone on every claim, a diamond on every claim with streak 7 or more, an
     * emerald from 30, and a coin message on multiples of 5. Streak 30 gives stone, diamond,
     * emerald and a 600-coin message, while streak 6 gives stone only.
     */
    private void giveRewards(Player player, int streak) {
        // Базовая награда
        plugin.giveItem(player, plugin.createItem("STONE", 64, "§7Ежедневная награда"));
        
        // Бонусы за серию
        if (streak >= 7) {
            plugin.giveItem(player, plugin.createItem("DIAMOND", 1, "§bНедельный бонус"));
            player.sendMessage("§b§lНедельный бонус получен! +1 алмаз");
        }
        
        if (streak >= 30) {
            plugin.giveItem(player, plugin.createItem("EMERALD", 1, "§aМесячный бонус"));
            player.sendMessage("§a§lМесячный бонус получен! +1 изумруд");
        }

        // Бонус за каждые 5 дней
        if (streak % 5 == 0) {
            // 100 coins per completed five days, so streak 15 gives 300. The amount is only sent
            // as a chat message here.
            int bonus = 100 * (streak / 5);
            player.sendMessage("§e§lБонус за серию: " + bonus + " монет!");
        }
    }

    /**
     * The streak shows 0 once a day is missed, while the total still counts every row ever stored.
     */
    public String getPlayerStats(Player player) {
        int streak = getStreak(player);
        int totalRewards = getTotalRewards(player);
        
        return "§6§lЕжедневные награды\n" +
               "§7Серия: §6" + streak + " §7дней\n" +
               "§7Всего получено: §6" + totalRewards + " §7раз";
    }

    /**
     * Each (player, date) pair is unique, so this counts one per claimed day.
     */
    private int getTotalRewards(Player player) {
        String sql = "SELECT COUNT(*) as total FROM daily_rewards WHERE player_uuid = ?";
        
        try (Connection conn = database.getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, player.getUniqueId().toString());
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getInt("total");
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения статистики: " + e.getMessage());
        }
        return 0;
    }
}
