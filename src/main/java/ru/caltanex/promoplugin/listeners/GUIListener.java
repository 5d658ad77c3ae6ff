/*
 * Handles clicks and drags in the promo code statistics menu, which it recognises by a view title
 * containing "Промокод:". Every click and drag in such a view is cancelled first, so items cannot
 * be moved into or out of the menu. Left clicks on fixed raw slots are then sent to paging,
 * export, refresh, toggle, reset, delete, info and close actions. On each click the promo name is
 * read back from the title and passed to the plugin's SQLite manager, or to a new PromoStatsGUI
 * that reopens the menu. Per-player page numbers are read and cleared through PromoStatsGUI's
 * static methods.
 */
package ru.caltanex.promoplugin.listeners;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoTransaction;
import ru.caltanex.promoplugin.gui.PromoStatsGUI;

/**
 * Holds only the plugin reference; any paging state lives behind PromoStatsGUI's static methods.
 */
public class GUIListener implements Listener {

    private final Main plugin;

    public GUIListener(Main plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInventoryClick(InventoryClickEvent event) {
        String title = event.getView().getTitle();
        
        // The title check is a substring test, so any view whose title contains this text counts
        // as the menu, whatever colour codes come before it.
        if (!title.contains("Промокод:")) return;
        
        // Отменяем ВСЕ действия сразу
        event.setCancelled(true);
        
        // The event is already cancelled, so clicks on empty slots and non-left clicks stay
        // blocked even though they run no action.
        if (event.getCurrentItem() == null) return;
        if (!event.getClick().isLeftClick()) return;
        
        Player player = (Player) event.getWhoClicked();
        
        // Both replacements run, so the name comes out whether or not a space follows the colon;
        // for example "§6§lПромокод: SUMMER" becomes "SUMMER". Only this exact coloured prefix is
        // stripped.
        String promoName = title
                .replace("§6§lПромокод: ", "")
                .replace("§6§lПромокод:", "")
                .trim();
        
        // Сырой слот: слоты инвентаря игрока не совпадают с кнопками меню
        int slot = event.getRawSlot();
        
        // Навигация
        PromoStatsGUI gui = new PromoStatsGUI(plugin);
        
        if (slot == 35) { // Назад
            // A gray stained glass pane in the arrow slot means there is no page in that
            // direction, so the click does nothing. Otherwise the page stored for this player is
            // decremented; for example, page 3 reopens as page 2.
            if (event.getCurrentItem().getType() != Material.GRAY_STAINED_GLASS_PANE) {
                int currentPage = PromoStatsGUI.getPlayerPage(player.getName());
                gui.openGUI(player, promoName, currentPage - 1);
                playClickSound(player);
            }
            return;
        }
        
        if (slot == 37) { // Вперёд
            // Same rule as the back arrow, but it moves one page forward from the stored page.
            if (event.getCurrentItem().getType() != Material.GRAY_STAINED_GLASS_PANE) {
                int currentPage = PromoStatsGUI.getPlayerPage(player.getName());
                gui.openGUI(player, promoName, currentPage + 1);
                playClickSound(player);
            }
            return;
        }
        
        if (slot == 45) { // Экспорт
            // In this handler an operator passes every permission check even without the specific
            // node.
            if (!player.hasPermission("promo.export") && !player.isOp()) {
                player.sendMessage("§cУ вас нет прав для экспорта!");
                return;
            }
            exportStats(player, promoName);
            playClickSound(player);
            return;
        }
        
        if (slot == 46) { // Обновить
            // Reopening at page 1 loads the data again and drops the player's current page.
            gui.openGUI(player, promoName, 1);
            player.sendMessage("§aСтатистика промокода §6" + promoName + " §aобновлена.");
            playClickSound(player);
            return;
        }
        
        if (slot == 47) { // Копировать
            player.sendMessage("§aНазвание промокода: §6" + promoName);
            player.sendMessage("§7Скопируйте из чата (выделите текст)");
            playClickSound(player);
            return;
        }
        
        if (slot == 48) { // Все игроки
            showAllPlayers(player, promoName);
            playClickSound(player);
            return;
        }
        
        if (slot == 49) { // Вкл/Выкл
            if (!player.hasPermission("promo.edit") && !player.isOp()) {
                player.sendMessage("§cУ вас нет прав для редактирования!");
                return;
            }
            
            // The status is read fresh from the database rather than from the shown menu. If the
            // code has been removed in the meantime, the menu is closed instead of reopened.
            PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
            if (promoCode == null) {
                player.closeInventory();
                player.sendMessage("§cПромокод §6" + promoName + " §cуже удалён или не найден.");
                return;
            }
            
            // For example, a stored active code becomes inactive. The menu is reopened on page 1
            // only after the update, so it shows the new status.
            boolean newStatus = !promoCode.isActive();
            plugin.getSQLiteManager().updatePromoCodeStatus(promoName, newStatus);
            gui.openGUI(player, promoName, 1);
            
            player.sendMessage(newStatus ? 
                "§aПромокод §6" + promoName + " §aвключён." : 
                "§cПромокод §6" + promoName + " §cотключён.");
            playClickSound(player);
            return;
        }
        
        if (slot == 50) { // Сбросить
            if (!player.hasPermission("promo.reset") && !player.isOp()) {
                player.sendMessage("§cУ вас нет прав для сброса статистики!");
                return;
            }
            plugin.getSQLiteManager().resetPromoCodeUses(promoName);
            gui.openGUI(player, promoName, 1);
            player.sendMessage("§eСтатистика использований промокода §6" + promoName + " §eсброшена.");
            playClickSound(player);
            return;
        }
        
        if (slot == 51) { // Удалить
            if (!player.hasPermission("promo.delete") && !player.isOp()) {
                player.sendMessage("§cУ вас нет прав для удаления!");
                return;
            }
            // After deletion the menu is closed, not reopened, because there is no longer a code
            // to display; no click sound is played on this path.
            plugin.getSQLiteManager().deletePromoCode(promoName);
            player.closeInventory();
            player.sendMessage("§cПромокод §6" + promoName + " §cудалён.");
            return;
        }
        
        if (slot == 52) { // Инфо
            showDetailedInfo(player, promoName);
            playClickSound(player);
            return;
        }
        
        if (slot == 53) { // Закрыть
            player.closeInventory();
            // Clearing the stored page means no old page number is kept for this player after
            // closing.
            PromoStatsGUI.removePlayerPage(player.getName());
            return;
        }
    }

    /**
     * Builds the whole report as one newline-separated string and then sends it to chat line by
     * line with a grey prefix. With no transactions, only an error message is sent and no header.
     */
    private void exportStats(Player player, String promoName) {
        List<PromoTransaction> transactions = plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        
        if (transactions.isEmpty()) {
            player.sendMessage("§cНет данных для экспорта!");
            return;
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append("=== Статистика промокода: ").append(promoName).append(" ===\n");
        // Formats with pattern dd.MM.yyyy HH:mm in the JVM's default time zone; each use creates a
        // new formatter.
        sb.append("Дата экспорта: ").append(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date())).append("\n\n");
        
        double total = 0;
        
        for (PromoTransaction transaction : transactions) {
            sb.append(transaction.getPlayerName())
              .append(" | ")
              .append(String.format("%.2f", transaction.getAmount()))
              .append(" руб | ")
              .append(new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(transaction.getTimestamp())))
              .append("\n");
            // The total adds up the unrounded amounts, so it can differ from the sum of the
            // printed lines. For example, two amounts of 1.004 print as 1.00 each, while the total
            // prints as 2.01.
            total += transaction.getAmount();
        }
        
        sb.append("\n=== Итого: ").append(String.format("%.2f", total)).append(" руб | Записей: ").append(transactions.size()).append(" ===");
        
        player.sendMessage("§aЭкспорт статистики:");
        // Each chat message is one line, so the report is split. The blank line after the date
        // stays as an empty element and is sent as a message holding only the colour code.
        for (String line : sb.toString().split("\n")) {
            player.sendMessage("§7" + line);
        }
    }

    private void showAllPlayers(Player player, String promoName) {
        List<PromoTransaction> transactions = plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        // The HashSet merges repeated activations by the same name, so the count is of distinct
        // names and the listing order is not defined.
        Set<String> players = new HashSet<>();
        
        for (PromoTransaction t : transactions) {
            players.add(t.getPlayerName());
        }
        
        player.sendMessage("§b=== Игроки активировавшие §6" + promoName + " §b===");
        player.sendMessage("§7Всего: §f" + players.size());
        
        for (String name : players) {
            player.sendMessage("§7• §f" + name);
        }
    }

    private void showDetailedInfo(Player player, String promoName) {
        // If the code is missing, only an error is sent. Otherwise income is the unrounded sum of
        // its transaction amounts, shown to two decimals.
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
        if (promoCode == null) {
            player.sendMessage("§cПромокод не найден!");
            return;
        }
        
        List<PromoTransaction> transactions = plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        double total = 0;
        for (PromoTransaction t : transactions) {
            total += t.getAmount();
        }
        
        player.sendMessage("§6=== Подробная информация ===");
        player.sendMessage("§7Название: §f" + promoCode.getName());
        player.sendMessage("§7Создан: §f" + new SimpleDateFormat("dd.MM.yyyy HH:mm").format(new Date(promoCode.getCreatedAt())));
        player.sendMessage("§7Автор: §f" + promoCode.getCreator());
        player.sendMessage("§7Статус: " + (promoCode.isActive() ? "§aАктивен" : "§cВыключен"));
        player.sendMessage("§7Использований: §f" + promoCode.getUses() + "§7/§f" + promoCode.getMaxUses());
        player.sendMessage("§7Общий доход: §a" + String.format("%.2f", total) + " руб");
        player.sendMessage("§7Предметов: §f" + promoCode.getRewards().getItems().size());
        player.sendMessage("§7Команд: §f" + promoCode.getRewards().getCommands().size());
        player.sendMessage("§7Права: §f" + promoCode.getRewards().getPermissions().size());
    }

    @EventHandler(priority = EventPriority.LOW)
    public void onInventoryDrag(InventoryDragEvent event) {
        String title = event.getView().getTitle();
        // Dragging across slots fires this event rather than a click, so it gets the same title
        // test and cancellation.
        if (title.contains("Промокод:")) {
            event.setCancelled(true);
        }
    }

    private void playClickSound(Player player) {
        // Any exception from playing the sound is swallowed, so a failed sound never interrupts
        // the action that has already run.
        try {
            player.playSound(player.getLocation(), Sound.UI_BUTTON_CLICK, 1.0f, 1.0f);
        } catch (Exception e) {
            // Игнорируем
        }
    }
}
