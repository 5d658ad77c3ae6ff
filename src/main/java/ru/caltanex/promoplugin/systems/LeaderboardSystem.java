/*
 * Keeps per-player promo code statistics and ranked category totals in two SQLite tables.
 * onPromoCodeUsed and onPromoCodeCreated each upsert cumulative counters into player_stats through
 * updateStats. They then read the player's current category value with getLeaderboardValue and
 * write back the sum with updateLeaderboard, so the leaderboard holds one running total per player
 * and category. getTopPlayers and getPlayerStats read these back into the nested LeaderboardEntry
 * and PlayerStats holders. Every method opens its own connection from the shared SQLiteManager and
 * logs SQL errors instead of throwing, falling back to 0, empty or zeroed results.
 */
package ru.caltanex.promoplugin.systems;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.database.SQLiteManager;

public class LeaderboardSystem {
    private final Main plugin;
    private final SQLiteManager database;

    public LeaderboardSystem(Main plugin) {
        this.plugin = plugin;
        this.database = plugin.getSQLiteManager();
        initializeTables();
    }

    /**
     * Called once from the constructor, and both statements are idempotent. player_uuid is unique
     * in player_stats, and the (player_uuid, category) pair is unique in leaderboard; the ON
     * CONFLICT and INSERT OR REPLACE statements rely on these constraints. If the first statement
     * throws, the second is skipped.
     */
    private void initializeTables() {
        String statsSql = """
            CREATE TABLE IF NOT EXISTS player_stats (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL UNIQUE,
                player_name VARCHAR(16) NOT NULL,
                promo_codes_used INTEGER DEFAULT 0,
                promo_codes_created INTEGER DEFAULT 0,
                total_spent REAL DEFAULT 0,
                total_earned REAL DEFAULT 0,
                last_updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP
            )
            """;

        String leaderboardSql = """
            CREATE TABLE IF NOT EXISTS leaderboard (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                player_uuid VARCHAR(36) NOT NULL,
                player_name VARCHAR(16) NOT NULL,
                category VARCHAR(50) NOT NULL,
                value REAL NOT NULL,
                updated_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP,
                UNIQUE(player_uuid, category)
            )
            """;

        try (Connection conn = database.getConnection();
             Statement stmt = conn.createStatement()) {
            stmt.execute(statsSql);
            stmt.execute(leaderboardSql);
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка создания таблиц лидерборда: " + e.getMessage());
        }
    }

    /**
     * The first use inserts a row with promo_codes_used 1 and total_spent equal to amount. Later
     * uses add to those columns and refresh the stored name. The top_spenders value gets amount
     * added separately: 50.0 stored plus 25.0 writes 75.0.
     */
    public void onPromoCodeUsed(UUID playerUuid, String playerName, double amount) {
        String sql = """
            INSERT INTO player_stats (player_uuid, player_name, promo_codes_used, total_spent)
            VALUES (?, ?, 1, ?)
            ON CONFLICT(player_uuid) DO UPDATE SET
                player_name = excluded.player_name,
                promo_codes_used = promo_codes_used + excluded.promo_codes_used,
                total_spent = total_spent + excluded.total_spent,
                last_updated = CURRENT_TIMESTAMP
            """;

        updateStats(playerUuid, playerName, sql, amount);
        // The read and the write run on separate connections, so the new total is computed in Java
        // from the value read just before.
        double currentValue = getLeaderboardValue(playerUuid, "top_spenders");
        updateLeaderboard(playerUuid, playerName, "top_spenders", currentValue + amount);
    }

    /**
     * Follows the same flow as onPromoCodeUsed, counting one creation. top_creators grows by 1 per
     * call, so 3 becomes 4.
     */
    public void onPromoCodeCreated(UUID playerUuid, String playerName) {
        String sql = """
            INSERT INTO player_stats (player_uuid, player_name, promo_codes_created)
            VALUES (?, ?, 1)
            ON CONFLICT(player_uuid) DO UPDATE SET
                player_name = excluded.player_name,
                promo_codes_created = promo_codes_created + excluded.promo_codes_created,
                last_updated = CURRENT_TIMESTAMP
            """;

        // This statement has only two placeholders, so null tells updateStats not to bind a third.
        updateStats(playerUuid, playerName, sql, null);
        
        // Обновить счётчик создания
        double currentValue = getLeaderboardValue(playerUuid, "top_creators");
        updateLeaderboard(playerUuid, playerName, "top_creators", currentValue + 1);
    }

    /**
     * Binds the UUID and name as parameters 1 and 2, and amount as parameter 3 only when it is
     * non-null. The caller must pass a statement whose placeholder count matches.
     */
    private void updateStats(UUID playerUuid, String playerName, String sql, Double amount) {
        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, playerUuid.toString());
            pstmt.setString(2, playerName);
            // Третий параметр есть только в запросе с total_spent
            if (amount != null) {
                pstmt.setDouble(3, amount);
            }
            pstmt.executeUpdate();
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка обновления статистики: " + e.getMessage());
        }
    }

    /**
     * Writes the absolute value given, not a delta. In SQLite, INSERT OR REPLACE deletes the
     * conflicting (player_uuid, category) row and inserts a new one, so updated_at resets to the
     * current time and id changes on every update.
     */
    private void updateLeaderboard(UUID playerUuid, String playerName, String category, double value) {
        String sql = """
            INSERT OR REPLACE INTO leaderboard (player_uuid, player_name, category, value)
            VALUES (?, ?, ?, ?)
            """;

        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, playerUuid.toString());
            pstmt.setString(2, playerName);
            pstmt.setString(3, category);
            pstmt.setDouble(4, value);
            pstmt.executeUpdate();
            
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка обновления лидерборда: " + e.getMessage());
        }
    }

    /**
     * Returns 0 when the player has no row in that category yet or the query fails, so the first
     * update starts the total from zero.
     */
    private double getLeaderboardValue(UUID playerUuid, String category) {
        String sql = "SELECT value FROM leaderboard WHERE player_uuid = ? AND category = ?";
        
        try (Connection conn = database.getConnection()) {
            try (PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, playerUuid.toString());
                pstmt.setString(2, category);
                try (ResultSet rs = pstmt.executeQuery()) {
                    if (rs.next()) {
                        return rs.getDouble("value");
                    }
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения значения лидерборда: " + e.getMessage());
        }
        return 0;
    }

    /**
     * Rows come highest value first and are numbered 1, 2, 3 in that order, so tied values still
     * get distinct positions. limit caps the number of rows. On error, the list gathered so far is
     * returned, possibly empty.
     */
    public List<LeaderboardEntry> getTopPlayers(String category, int limit) {
        List<LeaderboardEntry> entries = new ArrayList<>();
        String sql = """
            SELECT player_name, value, updated_at
            FROM leaderboard
            WHERE category = ?
            ORDER BY value DESC
            LIMIT ?
            """;

        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, category);
            pstmt.setInt(2, limit);
            
            try (ResultSet rs = pstmt.executeQuery()) {
                int position = 1;
                while (rs.next()) {
                    entries.add(new LeaderboardEntry(
                        position++,
                        rs.getString("player_name"),
                        rs.getDouble("value"),
                        rs.getTimestamp("updated_at")
                    ));
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения лидерборда: " + e.getMessage());
        }
        return entries;
    }

    /**
     * Returns the stored counters, or all zeros when the player has no row or the query fails, so
     * callers never get null.
     */
    public PlayerStats getPlayerStats(UUID playerUuid) {
        String sql = """
            SELECT promo_codes_used, promo_codes_created, total_spent, total_earned
            FROM player_stats
            WHERE player_uuid = ?
            """;

        try (Connection conn = database.getConnection();
             PreparedStatement pstmt = conn.prepareStatement(sql)) {
            
            pstmt.setString(1, playerUuid.toString());
            
            try (ResultSet rs = pstmt.executeQuery()) {
                if (rs.next()) {
                    return new PlayerStats(
                        rs.getInt("promo_codes_used"),
                        rs.getInt("promo_codes_created"),
                        rs.getDouble("total_spent"),
                        rs.getDouble("total_earned")
                    );
                }
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка получения статистики игрока: " + e.getMessage());
        }
        return new PlayerStats(0, 0, 0, 0);
    }

    /**
     * Immutable row of a ranking; getTopPlayers assigns position from the result order, and it is
     * not stored in the table.
     */
    public static class LeaderboardEntry {
        private final int position;
        private final String playerName;
        private final double value;
        private final Timestamp updatedAt;

        public LeaderboardEntry(int position, String playerName, double value, Timestamp updatedAt) {
            this.position = position;
            this.playerName = playerName;
            this.value = value;
            this.updatedAt = updatedAt;
        }

        public int getPosition() { return position; }
        public String getPlayerName() { return playerName; }
        public double getValue() { return value; }
        public Timestamp getUpdatedAt() { return updatedAt; }
    }

    /**
     * Immutable snapshot of one player's player_stats counters.
     */
    public static class PlayerStats {
        private final int promoCodesUsed;
        private final int promoCodesCreated;
        private final double totalSpent;
        private final double totalEarned;

        public PlayerStats(int promoCodesUsed, int promoCodesCreated, double totalSpent, double totalEarned) {
            this.promoCodesUsed = promoCodesUsed;
            this.promoCodesCreated = promoCodesCreated;
            this.totalSpent = totalSpent;
            this.totalEarned = totalEarned;
        }

        public int getPromoCodesUsed() { return promoCodesUsed; }
        public int getPromoCodesCreated() { return promoCodesCreated; }
        public double getTotalSpent() { return totalSpent; }
        public double getTotalEarned() { return totalEarned; }
    }
}
