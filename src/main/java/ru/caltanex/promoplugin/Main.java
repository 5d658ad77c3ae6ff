/*
 * Bukkit plugin entry point that, on enable, writes the default config, opens the SQLite store,
 * builds the feature systems, starts the automatic promo code system, binds command executors and
 * registers event listeners. The database manager and systems live in fields and are exposed
 * through getters to code that holds the plugin, so they stay null until onEnable runs; onDisable
 * therefore checks for null before shutting them down. When the config flag allows it, players who
 * are op get a fixed set of promo permissions through attachments, both at enable time and when
 * they join. createItem and giveItem are shared helpers for building item stacks and handing them
 * to players.
 */
package ru.caltanex.promoplugin;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;

import ru.caltanex.promoplugin.commands.CreatePromoCodeCommand;
import ru.caltanex.promoplugin.commands.ExitPromoCodeCommand;
import ru.caltanex.promoplugin.commands.PromoCodeCommand;
import ru.caltanex.promoplugin.commands.PromoExportCommand;
import ru.caltanex.promoplugin.commands.PromoPurchaseCommand;
import ru.caltanex.promoplugin.commands.PromoReloadCommand;
import ru.caltanex.promoplugin.commands.PromoResetCommand;
import ru.caltanex.promoplugin.database.SQLiteManager;
import ru.caltanex.promoplugin.listeners.GUIListener;
import ru.caltanex.promoplugin.systems.AutoPromoCodeSystem;
import ru.caltanex.promoplugin.systems.DailyRewardSystem;
import ru.caltanex.promoplugin.systems.LeaderboardSystem;
import ru.caltanex.promoplugin.systems.NotificationSystem;
import ru.caltanex.promoplugin.systems.PromoShopSystem;

public class Main extends JavaPlugin implements Listener {
    private SQLiteManager sqliteManager;
    private DailyRewardSystem dailyRewardSystem;
    private LeaderboardSystem leaderboardSystem;
    private AutoPromoCodeSystem autoPromoCodeSystem;
    private NotificationSystem notificationSystem;
    private PromoShopSystem promoShopSystem;
    
    @Override
    public void onEnable() {
        saveDefaultConfig();
        getLogger().info("PromoPlugin включён!");
        
        // База данных
        sqliteManager = new SQLiteManager(this);
        // The connection is opened before any system or command object is created, so everything
        // built below that receives this plugin finds the database manager already connected.
        sqliteManager.connect();
        
        // Системы
        dailyRewardSystem = new DailyRewardSystem(this);
        leaderboardSystem = new LeaderboardSystem(this);
        autoPromoCodeSystem = new AutoPromoCodeSystem(this);
        notificationSystem = new NotificationSystem(this);
        promoShopSystem = new PromoShopSystem(this);
        
        // Запускаем систему автоматических промокодов
        autoPromoCodeSystem.enable();
        
        // Регистрация команд
        getCommand("createpromocod").setExecutor(new CreatePromoCodeCommand(this));
        getCommand("promocod").setExecutor(new PromoCodeCommand(this));
        getCommand("exitpromocod").setExecutor(new ExitPromoCodeCommand(this));
        getCommand("promopurchase").setExecutor(new PromoPurchaseCommand(this));
        getCommand("promoreload").setExecutor(new PromoReloadCommand(this));
        getCommand("promoexport").setExecutor(new PromoExportCommand(this));
        getCommand("promoreset").setExecutor(new PromoResetCommand(this));
        
        // Команды ежедневных наград и лидерборда
        getCommand("dailyreward").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                // Only a first argument of exactly "stats" shows statistics; no argument or any
                // other word claims the reward. Non-player senders get no reply, and returning
                // true keeps Bukkit from printing the usage text.
                if (args.length > 0 && args[0].equals("stats")) {
                    p.sendMessage(dailyRewardSystem.getPlayerStats(p));
                } else {
                    dailyRewardSystem.claimReward(p);
                }
            }
            return true;
        });
        
        getCommand("leaderboard").setExecutor((sender, command, label, args) -> {
            if (sender instanceof Player) {
                Player p = (Player) sender;
                // Category defaults to top_spenders and the limit to 10; for example "/leaderboard
                // top_spenders 5" asks for five entries and prints each as position, name and
                // value.
                String category = args.length > 0 ? args[0] : "top_spenders";
                int limit = args.length > 1 ? Integer.parseInt(args[1]) : 10;
                p.sendMessage("§6§lЛидерборд: " + category);
                List<LeaderboardSystem.LeaderboardEntry> entries = leaderboardSystem.getTopPlayers(category, limit);
                for (LeaderboardSystem.LeaderboardEntry entry : entries) {
                    p.sendMessage("§7#" + entry.getPosition() + " §f" + entry.getPlayerName() + " §6" + entry.getValue());
                }
            }
            return true;
        });
        
        // Слушатели событий
        getServer().getPluginManager().registerEvents(new GUIListener(this), this);
        // Registers this class itself so that onPlayerJoin receives join events.
        getServer().getPluginManager().registerEvents(this, this);
        
        // Автоматическая выдача OP-разрешений (если включено в конфиге)
        if (getConfig().getBoolean("permissions.auto-op-permissions", true)) {
            giveOPPermissions();
        }
        
        getLogger().info("PromoPlugin успешно включён!");
        getLogger().info("Добавлены системы: Ежедневные награды, Лидерборд, Авто-промокоды, Уведомления, Магазин");
    }
    
    @Override
    public void onDisable() {
        if (autoPromoCodeSystem != null) {
            autoPromoCodeSystem.disable();
        }
        if (sqliteManager != null) {
            sqliteManager.disconnect();
        }
        getLogger().info("PromoPlugin выключён!");
    }
    
    // === СОБЫТИЯ ===
    
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // Автоматическая выдача всех разрешений для OP-игроков
        if (getConfig().getBoolean("permissions.auto-op-permissions", true) && 
            event.getPlayer().isOp()) {
            // The handler runs at MONITOR priority, after handlers of lower priorities, and the
            // config flag is read again on every join, so a changed config takes effect for later
            // joins.
            giveOPPermissions(event.getPlayer());
        }
    }
    
    /**
     * Covers ops who are already online when the plugin enables, since no join event fires for
     * them.
     */
    private void giveOPPermissions() {
        for (Player player : Bukkit.getOnlinePlayers()) {
            if (player.isOp()) {
                giveOPPermissions(player);
            }
        }
    }
    
    /**
     * Each addAttachment call creates a new attachment owned by this plugin; the grants are held
     * in memory for the current session only, so they are given again at every join or enable.
     */
    private void giveOPPermissions(Player player) {
        // Основные разрешения для OP
        player.addAttachment(this, "promo.create", true);
        player.addAttachment(this, "promo.edit", true);
        player.addAttachment(this, "promo.delete", true);
        player.addAttachment(this, "promo.view", true);
        player.addAttachment(this, "promo.purchase", true);
        player.addAttachment(this, "promo.reload", true);
        player.addAttachment(this, "promo.export", true);
        player.addAttachment(this, "promo.reset", true);
        player.addAttachment(this, "promo.promocod.use", true);
        
        getLogger().info("Выданы все права игроку: " + player.getName());
    }
    
    // === МЕТОДЫ ДОСТУПА К СИСТЕМАМ ===
    
    public SQLiteManager getSQLiteManager() { return sqliteManager; }
    
    public DailyRewardSystem getDailyRewardSystem() { return dailyRewardSystem; }
    public LeaderboardSystem getLeaderboardSystem() { return leaderboardSystem; }
    public AutoPromoCodeSystem getAutoPromoCodeSystem() { return autoPromoCodeSystem; }
    public NotificationSystem getNotificationSystem() { return notificationSystem; }
    public PromoShopSystem getPromoShopSystem() { return promoShopSystem; }
    
    // === УТИЛИТЫ ===
    
    public ItemStack createItem(String materialName, int count, String... lore) {
        // matchMaterial resolves the name, and any unknown name falls back to STONE, so the method
        // always returns an item.
        Material material = Material.matchMaterial(materialName);
        if (material == null) {
            material = Material.STONE;
        }
        
        ItemStack item = new ItemStack(material, count);
        ItemMeta meta = item.getItemMeta();
        
        // Lore is set only when at least one line is passed; otherwise the meta is written back
        // unchanged.
        if (lore != null && lore.length > 0) {
            meta.setLore(List.of(lore));
        }
        
        item.setItemMeta(meta);
        return item;
    }
    
    public void giveItem(Player player, ItemStack item) {
        // Что не поместилось в инвентарь, выпадает на землю рядом с игроком
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
    }
}
