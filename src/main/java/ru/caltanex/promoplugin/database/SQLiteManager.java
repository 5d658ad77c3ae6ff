/*
 * Stores promo codes, per-player activations and reward transactions in one SQLite database
 * through a single shared JDBC connection. connect must run first: it opens the connection and,
 * unless config turns it off, creates the three tables. Every data method then calls
 * ensureConnection, which reopens the connection when it is null or closed. Rewards are flattened
 * into one text column by serializeRewards on save, and rows become objects again through the
 * PromoCode and PromoTransaction constructors that take a ResultSet. Data methods log and swallow
 * SQL errors, so callers get null, false, an empty or partly filled list, or no effect.
 */
package ru.caltanex.promoplugin.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.plugin.java.JavaPlugin;

import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoReward;
import ru.caltanex.promoplugin.data.PromoTransaction;

public class SQLiteManager {
    /**
     * Null until connect succeeds; connect assigns a new Connection every time it runs, including
     * when called from ensureConnection.
     */
    private Connection connection;
    private final JavaPlugin plugin;
    
    public SQLiteManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Any failure here, including one from createTables, is logged and rethrown as a
     * RuntimeException. Unlike the data methods, this reaches the caller, and it does so through
     * ensureConnection too. With the default path the URL becomes
     * jdbc:sqlite:plugins/PromoPlugin/promo.db.
     */
    public void connect() {
        try {
            // Loading the driver class registers it with DriverManager before getConnection
            // resolves the jdbc:sqlite URL.
            Class.forName("org.sqlite.JDBC");
            String dbPath = plugin.getConfig().getString("database.path", "plugins/PromoPlugin/promo.db");
            String url = "jdbc:sqlite:" + dbPath;
            connection = DriverManager.getConnection(url);
            
            // This also runs on every reconnect; CREATE TABLE IF NOT EXISTS makes repeated runs
            // harmless.
            if (plugin.getConfig().getBoolean("database.auto-create-tables", true)) {
                createTables();
            }
            
            plugin.getLogger().info("Подключение к SQLite успешно! База: " + dbPath);
        } catch (Exception e) {
            plugin.getLogger().severe("Ошибка подключения к SQLite: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
    
    // Восстанавливает подключение, если оно отсутствует или закрыто
    private void ensureConnection() {
        if (connection == null) {
            plugin.getLogger().warning("Подключение к БД отсутствует, пытаюсь восстановить...");
            connect();
        } else {
            try {
                if (connection.isClosed()) {
                    plugin.getLogger().warning("Подключение к БД закрыто, пытаюсь восстановить...");
                    connect();
                }
            } catch (SQLException e) {
                plugin.getLogger().warning("Ошибка проверки подключения: " + e.getMessage());
                connect();
            }
        }
    }
    
    /**
     * The field keeps pointing at the closed connection, so any later data call reopens it through
     * ensureConnection.
     */
    public void disconnect() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка закрытия соединения: " + e.getMessage());
        }
    }
    
    /**
     * Column order in promo_codes matters because savePromoCode inserts by position. The composite
     * key on promo_activations allows one row per code and player, which saveActivation relies on.
     */
    private void createTables() throws SQLException {
        Statement stmt = connection.createStatement();
        
        // Таблица промокодов
        stmt.execute("""
            CREATE TABLE IF NOT EXISTS promo_codes (
                name TEXT PRIMARY KEY,
                created_at BIGINT,
                creator TEXT,
                uses INTEGER,
                max_uses INTEGER,
                active INTEGER,
                rewards TEXT
            )
        """);
        
        // Таблица транзакций
        stmt.execute("""
            CREATE TABLE IF NOT EXISTS transactions (
                id INTEGER PRIMARY KEY AUTOINCREMENT,
                transaction_id TEXT,
                promo_name TEXT,
                player_name TEXT,
                amount REAL,
                timestamp BIGINT
            )
        """);
        
        // Таблица активаций промокодов игроками
        stmt.execute("""
            CREATE TABLE IF NOT EXISTS promo_activations (
                promo_name TEXT,
                player_uuid TEXT,
                PRIMARY KEY (promo_name, player_uuid)
            )
        """);
        
        stmt.close();
    }
    
    // Методы для промокодов
    public void savePromoCode(PromoCode code) {
        ensureConnection();
        // No column list is given, so the seven values bind by position in table order. INSERT OR
        // REPLACE overwrites any row with the same name (the primary key), so this call both
        // creates and fully updates a code.
        try (PreparedStatement stmt = connection.prepareStatement(
            "INSERT OR REPLACE INTO promo_codes VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            
            stmt.setString(1, code.getName());
            stmt.setLong(2, code.getCreatedAt());
            stmt.setString(3, code.getCreator());
            stmt.setInt(4, code.getUses());
            stmt.setInt(5, code.getMaxUses());
            // The flag is stored as an integer, 1 or 0, the same encoding updatePromoCodeStatus
            // writes.
            stmt.setInt(6, code.isActive() ? 1 : 0);
            stmt.setString(7, serializeRewards(code.getRewards()));
            
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения промокода: " + e.getMessage());
        }
    }
    
    /**
     * Returns null when no row matches and also on an SQL error. Reading the columns is left to
     * PromoCode's ResultSet constructor.
     */
    public PromoCode loadPromoCode(String name) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT * FROM promo_codes WHERE name = ?")) {
            
            stmt.setString(1, name);
            ResultSet rs = stmt.executeQuery();
            
            if (rs.next()) {
                return new PromoCode(rs);
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки промокода: " + e.getMessage());
        }
        return null;
    }
    
    /**
     * Rows come back in no set order, since there is no ORDER BY. The list is empty when the table
     * is empty or the query fails before any row is read.
     */
    public List<PromoCode> getAllPromoCodes() {
        ensureConnection();
        List<PromoCode> codes = new ArrayList<>();
        try (Statement stmt = connection.createStatement();
             ResultSet rs = stmt.executeQuery("SELECT * FROM promo_codes")) {
            
            while (rs.next()) {
                codes.add(new PromoCode(rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки промокодов: " + e.getMessage());
        }
        return codes;
    }
    
    /**
     * Writes an absolute count, not an increment. An unknown name matches zero rows and nothing is
     * reported.
     */
    public void updatePromoCodeUses(String name, int newUses) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "UPDATE promo_codes SET uses = ? WHERE name = ?")) {
            
            stmt.setInt(1, newUses);
            stmt.setString(2, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка обновления использований: " + e.getMessage());
        }
    }
    
    public void resetPromoCodeUses(String name) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "UPDATE promo_codes SET uses = 0 WHERE name = ?")) {
            
            stmt.setString(1, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сброса использований: " + e.getMessage());
        }
    }
    
    /**
     * An unknown name updates nothing and raises no error.
     */
    public void updatePromoCodeStatus(String name, boolean active) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "UPDATE promo_codes SET active = ? WHERE name = ?")) {
            
            stmt.setInt(1, active ? 1 : 0);
            stmt.setString(2, name);
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка обновления статуса: " + e.getMessage());
        }
    }
    
    /**
     * Activation rows for the code are deleted too, so a code recreated under the same name can be
     * activated again by the same players; transactions rows are kept. Under JDBC's default
     * auto-commit, each DELETE commits on its own.
     */
    public void deletePromoCode(String name) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "DELETE FROM promo_codes WHERE name = ?");
             PreparedStatement activations = connection.prepareStatement(
            "DELETE FROM promo_activations WHERE promo_name = ?")) {
            
            stmt.setString(1, name);
            stmt.executeUpdate();
            activations.setString(1, name);
            activations.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка удаления промокода: " + e.getMessage());
        }
    }
    
    // Методы для активаций
    public boolean hasActivated(String promoName, UUID playerUuid) {
        // Returns false both when no row exists and when the query fails. playerUuid must be
        // non-null because toString is called on it.
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT 1 FROM promo_activations WHERE promo_name = ? AND player_uuid = ?")) {
            
            stmt.setString(1, promoName);
            stmt.setString(2, playerUuid.toString());
            return stmt.executeQuery().next();
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка проверки активации: " + e.getMessage());
        }
        return false;
    }
    
    /**
     * Thanks to the composite primary key, INSERT OR IGNORE turns a repeated activation into a
     * no-op instead of an error.
     */
    public void saveActivation(String promoName, UUID playerUuid) {
        ensureConnection();
        try (PreparedStatement stmt = connection.prepareStatement(
            "INSERT OR IGNORE INTO promo_activations (promo_name, player_uuid) VALUES (?, ?)")) {
            
            stmt.setString(1, promoName);
            stmt.setString(2, playerUuid.toString());
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения активации: " + e.getMessage());
        }
    }
    
    // Методы для транзакций
    public void saveTransaction(PromoTransaction transaction) {
        ensureConnection();
        // The id column is filled by AUTOINCREMENT. transaction_id has no unique constraint, so
        // saving the same transaction twice stores two rows.
        try (PreparedStatement stmt = connection.prepareStatement(
            "INSERT INTO transactions (transaction_id, promo_name, player_name, amount, timestamp) VALUES (?, ?, ?, ?, ?)")) {
            
            stmt.setString(1, transaction.getTransactionId());
            stmt.setString(2, transaction.getPromoName());
            stmt.setString(3, transaction.getPlayerName());
            stmt.setDouble(4, transaction.getAmount());
            stmt.setLong(5, transaction.getTimestamp());
            
            stmt.executeUpdate();
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка сохранения транзакции: " + e.getMessage());
        }
    }
    
    /**
     * No ORDER BY, so rows come back in no set order. An empty list means no matches or a failed
     * query.
     */
    public List<PromoTransaction> getTransactionsByPromo(String promoName) {
        ensureConnection();
        List<PromoTransaction> transactions = new ArrayList<>();
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT * FROM transactions WHERE promo_name = ?")) {
            
            stmt.setString(1, promoName);
            ResultSet rs = stmt.executeQuery();
            
            while (rs.next()) {
                transactions.add(new PromoTransaction(rs));
            }
        } catch (SQLException e) {
            plugin.getLogger().severe("Ошибка загрузки транзакций: " + e.getMessage());
        }
        return transactions;
    }
    
    /**
     * Hands out the shared connection itself. If a caller closes it, the next data call in this
     * class reopens it.
     */
    public Connection getConnection() {
        ensureConnection();
        return connection;
    }
    
    public boolean isCodeExists(String codeName) {
        ensureConnection();
        // COUNT(*) always yields exactly one row, so the result depends only on whether that count
        // is above zero.
        try (PreparedStatement stmt = connection.prepareStatement(
            "SELECT COUNT(*) as count FROM promo_codes WHERE name = ?")) {
            
            stmt.setString(1, codeName);
            ResultSet rs = stmt.executeQuery();
            
            if (rs.next()) {
                return rs.getInt("count") > 0;
            }
        } catch (SQLException e) {
            plugin.getLogger().warning("Ошибка проверки существования промокода: " + e.getMessage());
        }
        return false;
    }
    
    /**
     * Builds four sections, items, commands, permissions and message, separated by '|', with list
     * entries joined by ';' and each item written as id:count:data. Example: one item with id 1,
     * count 5 and data 0, one command "say hi", no permissions and a null message give
     * items=1:5:0|commands=say hi|permissions=|message=.
     */
    private String serializeRewards(PromoReward rewards) {
        StringBuilder sb = new StringBuilder();
        sb.append("items=").append(rewards.getItems().stream()
            .map(item -> item.getId() + ":" + item.getCount() + ":" + item.getData())
            .collect(Collectors.joining(";"))).append("|");
        sb.append("commands=").append(String.join(";", rewards.getCommands())).append("|");
        sb.append("permissions=").append(String.join(";", rewards.getPermissions())).append("|");
        // A null message is written as an empty value, so the section header is always present.
        sb.append("message=").append(rewards.getMessage() != null ? rewards.getMessage() : "");
        return sb.toString();
    }
}
