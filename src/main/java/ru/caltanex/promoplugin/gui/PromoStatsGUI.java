/*
 * Builds a 54-slot statistics inventory for one promo code and opens it for a player. openGUI
 * loads the code and its transactions through the plugin's SQLite manager and sorts the
 * transactions newest first. It clamps the requested page, stores that page under the player's
 * name in a static map, paints a glass frame, then overwrites chosen slots with cards from the
 * private factory methods. Money figures are sums of transaction amounts, split by percentages
 * read from config and rounded to cents. Other code can read or drop a player's stored page
 * through the two static accessors; every instance shares that map.
 */
package ru.caltanex.promoplugin.gui;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;
import ru.caltanex.promoplugin.data.PromoTransaction;

/**
 * Расширенный GUI с полной статистикой промокода
 */
public class PromoStatsGUI {
    
    /**
     * Supplies the SQLite manager and config; both are read again on every open, so config edits
     * show up the next time the menu opens.
     */
    private final Main plugin;
    /**
     * Shared formatter for epoch-millisecond timestamps as day.month.year hour:minute in the JVM's
     * default time zone.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy HH:mm");
    /**
     * Groups thousands and always prints two decimals, so 1234.5 becomes "1,234.50", with
     * separator characters taken from the default locale.
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.00");
    /**
     * Prints percentages with no fraction digits, so 33.4 shows as "33".
     */
    private static final DecimalFormat PERCENT_FORMAT = new DecimalFormat("#,##0");
    
    // Константы для GUI
    private static final int ITEMS_PER_PAGE = 7;
    /**
     * Caps how many names the player card lists; ITEMS_PER_PAGE above does the same for history
     * entries and also sets the page count.
     */
    private static final int PLAYERS_PER_PAGE = 8;
    
    // Хранение страниц для каждого игрока
    private static final Map<String, Integer> playerPages = new HashMap<>();
    
    /**
     * Holds only the plugin reference; all data is fetched per call to openGUI.
     */
    public PromoStatsGUI(Main plugin) {
        this.plugin = plugin;
    }
    
    /**
     * Открывает GUI статистики промокода
     */
    public void openGUI(Player player, String promoName) {
        // Always starts at the first page.
        openGUI(player, promoName, 1);
    }
    
    /**
     * Открывает GUI статистики промокода с указанием страницы
     */
    public void openGUI(Player player, String promoName, int page) {
        // An unknown code gets a chat message, and the method returns before any inventory is
        // created or any page is stored.
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
        if (promoCode == null) {
            player.sendMessage("§cПромокод §6" + promoName + " §cне найден!");
            return;
        }
        
        // Создаем инвентарь 6x9 (54 слота)
        Inventory gui = Bukkit.createInventory(null, 54, getGUITitle(promoName));
        
        // Получаем транзакции
        List<PromoTransaction> transactions = plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        // Sorts in place by timestamp, descending, so index 0 is the newest activation; the
        // history card and the last-activation card both depend on this order. The returned list
        // must be modifiable.
        transactions.sort(Comparator.comparingLong(PromoTransaction::getTimestamp).reversed());
        
        // Рассчитываем страницы
        int totalPages = Math.max(1, (int) Math.ceil(transactions.size() / (double) ITEMS_PER_PAGE));
        // Clamps the requested page into 1..totalPages; with 15 transactions there are ceil(15/7)
        // = 3 pages, so a request for page 5 shows page 3 and page 0 shows page 1. With no
        // transactions totalPages is still 1.
        int currentPage = Math.max(1, Math.min(page, totalPages));
        
        // Сохраняем текущую страницу для игрока
        playerPages.put(player.getName(), currentPage);
        
        // Заполняем рамку
        for (int slot = 0; slot < 54; slot++) {
            // Every slot gets a black pane first, so any slot no card claims stays filled; the
            // gray top and bottom rows skip 4 and 49, which get the title and toggle cards, and
            // later setItem calls overwrite the rest.
            gui.setItem(slot, createGlass(Material.BLACK_STAINED_GLASS_PANE, " "));
        }
        for (int slot : new int[]{0, 1, 2, 3, 5, 6, 7, 8, 45, 46, 47, 48, 50, 51, 52, 53}) {
            gui.setItem(slot, createGlass(Material.GRAY_STAINED_GLASS_PANE, " "));
        }
        
        // Получаем конфигурацию распределения
        double partnerPercentage = plugin.getConfig().getDouble("promo.distribution.partner", 50.0);
        // Shares default to 50/50/0 when missing; the code never checks that they add up to 100,
        // so the displayed incomes can total more or less than the gross.
        double shopPercentage = plugin.getConfig().getDouble("promo.distribution.shop", 50.0);
        double charityPercentage = plugin.getConfig().getDouble("promo.distribution.charity", 0.0);
        
        // Рассчитываем доходы
        double grossIncome = calculateGrossIncome(transactions);
        // Each share is computed from the already rounded gross and then rounded again on its own;
        // for example a gross of 200.00 with a 30% partner share gives 60.00.
        double shopIncome = calculateIncome(grossIncome, shopPercentage);
        double partnerIncome = calculateIncome(grossIncome, partnerPercentage);
        double charityIncome = calculateIncome(grossIncome, charityPercentage);
        double monthlyGrossIncome = calculateMonthlyGrossIncome(transactions);
        double monthlyPartnerIncome = calculateIncome(monthlyGrossIncome, partnerPercentage);
        // Names keep their first-seen order in the newest-first list, so the most recent distinct
        // activator comes first.
        List<String> players = getUniquePlayers(transactions);
        
        // ========== ЗАГОЛОВОК ==========
        gui.setItem(4, createTitle(promoCode, players.size(), partnerIncome));
        
        // ========== ВЕРХНЯЯ ПАНЕЛЬ: ОСНОВНЫЕ ДАННЫЕ ==========
        gui.setItem(10, createStatusCard(promoCode));
        // Slots 10 to 16 form the second row of summary cards.
        gui.setItem(11, createUsesProgress(promoCode));
        gui.setItem(12, createData(Material.CLOCK,
            "§e§lСоздание",
            "§7Дата: §f" + DATE_FORMAT.format(new Date(promoCode.getCreatedAt())),
            "§7Автор: §f" + promoCode.getCreator()));
        gui.setItem(13, createData(Material.NAME_TAG,
            "§6§lКод",
            "§7Название: §f" + promoName,
            "§7Команда: §f/promocod " + promoName));
        gui.setItem(14, createData(Material.PLAYER_HEAD,
            "§b§lИгроки",
            "§7Уникальных: §f" + players.size(),
            "§7Активаций всего: §f" + transactions.size()));
        gui.setItem(15, createData(Material.WRITABLE_BOOK,
            "§f§lПоследняя активация",
            getLastActivationLore(transactions)));
        gui.setItem(16, createData(Material.COMPASS,
            "§a§lБыстрый итог",
            "§7Статус: " + (promoCode.isActive() ? "§aактивен" : "§cвыключен"),
            "§7Осталось: §f" + getRemainingUses(promoCode)));
        
        // ========== ФИНАНСОВАЯ ПАНЕЛЬ ==========
        gui.setItem(19, createMoney("§a§lОборот", grossIncome, "§7Сумма всех активаций"));
        gui.setItem(20, createMoney("§2§lДоход магазина", shopIncome, "§7Доля: §f" + PERCENT_FORMAT.format(shopPercentage) + "%"));
        gui.setItem(21, createMoney("§6§lДоход партнёра", partnerIncome, "§7Доля: §f" + PERCENT_FORMAT.format(partnerPercentage) + "%"));
        
        // Slot 22 shows the charity share only when it is positive; otherwise it shows the
        // partner's income for the current calendar month.
        if (charityPercentage > 0) {
            gui.setItem(22, createMoney("§d§lБлаготворительность", charityIncome, "§7Доля: §f" + PERCENT_FORMAT.format(charityPercentage) + "%"));
        } else {
            gui.setItem(22, createMoney("§e§lЗа месяц", monthlyPartnerIncome, "§7Доход партнёра за текущий месяц"));
        }
        
        gui.setItem(23, createData(Material.GOLD_INGOT,
            "§e§lРаспределение",
            "§7Магазин: §f" + PERCENT_FORMAT.format(shopPercentage) + "%",
            "§7Партнёр: §f" + PERCENT_FORMAT.format(partnerPercentage) + "%"));
        gui.setItem(24, createData(Material.PAPER,
            "§f§lТранзакции",
            "§7Всего записей: §f" + transactions.size(),
            "§7Средний чек: §f" + formatMoney(getAverageAmount(transactions))));
        gui.setItem(25, createData(Material.CLOCK,
            "§b§lТекущий месяц",
            "§7Оборот: §f" + formatMoney(monthlyGrossIncome),
            "§7Партнёру: §f" + formatMoney(monthlyPartnerIncome)));
        
        // ========== ПАНЕЛЬ С ДАННЫМИ ИГРОКОВ И ИСТОРИЕЙ АКТИВАЦИЙ ==========
        gui.setItem(28, createPlayerList(players, 1));
        // History is paged with the clamped currentPage, while the player card in slot 28 is
        // always built for page 1.
        gui.setItem(29, createActivationList(transactions, currentPage));
        
        // ========== ПАНЕЛЬ С НАГРАДАМИ ==========
        gui.setItem(30, createRewardList(promoCode.getRewards().getItems()));
        // Commands and permissions are shown as text previews only; nothing here runs or grants
        // them.
        gui.setItem(31, createCommandList(promoCode.getRewards().getCommands()));
        gui.setItem(32, createPermissionList(promoCode.getRewards().getPermissions()));
        gui.setItem(33, createRewardMessage(promoCode));
        gui.setItem(34, createHelpItem());
        
        // ========== ПАГИНАЦИЯ ==========
        gui.setItem(35, createPageButton("§a§l← Назад", Material.ARROW, currentPage > 1));
        // Enabled only above the first page; the forward button below is enabled only before the
        // last page.
        gui.setItem(36, createPageInfo(currentPage, totalPages));
        gui.setItem(37, createPageButton("§a§lВперёд →", Material.ARROW, currentPage < totalPages));
        
        // ========== НИЖНЯЯ ПАНЕЛЬ: ДЕЙСТВИЯ ==========
        gui.setItem(45, createAction("§b§lЭкспорт", Material.BOOK, "§7Экспортировать статистику в файл"));
        gui.setItem(46, createAction("§e§lОбновить", Material.SUNFLOWER, "§7Нажмите, чтобы обновить статистику"));
        gui.setItem(47, createAction("§d§lКопия", Material.PAPER, "§7Копировать название промокода"));
        gui.setItem(48, createAction("§9§lИгроки", Material.PLAYER_HEAD, "§7Показать всех игроков"));
        // Label and block flip with the active flag, so the button names the action a click would
        // perform.
        gui.setItem(49, createAction(
            promoCode.isActive() ? "§c§lОтключить" : "§a§lВключить",
            promoCode.isActive() ? Material.REDSTONE_BLOCK : Material.EMERALD_BLOCK,
            "§7Переключить доступность промокода"));
        gui.setItem(50, createAction("§6§lСброс", Material.WATER_BUCKET, "§7Сбросить статистику использований"));
        gui.setItem(51, createAction("§4§lУдалить", Material.BARRIER, "§cУдаляет промокод безвозвратно"));
        gui.setItem(52, createAction("§5§lИнфо", Material.ENCHANTED_BOOK, "§7Подробная информация"));
        gui.setItem(53, createClose());
        
        // Звук открытия
        String openSound = plugin.getConfig().getString("promo.gui.open-sound", "UI_BUTTON_CLICK");
        // The value "none", in any letter case, turns the sound off. A name that Sound.valueOf
        // rejects throws IllegalArgumentException, which is swallowed so the menu still opens
        // silently.
        if (!"none".equalsIgnoreCase(openSound)) {
            try {
                player.playSound(player.getLocation(), Sound.valueOf(openSound), 1.0f, 1.0f);
            } catch (IllegalArgumentException ignored) {}
        }
        
        // Opened only after every slot is set, so the player never sees a partly built menu.
        player.openInventory(gui);
    }
    
    /**
     * Получает текущую страницу для игрока
     */
    public static int getPlayerPage(String playerName) {
        // Falls back to page 1 for players with no stored page.
        return playerPages.getOrDefault(playerName, 1);
    }
    
    /**
     * Удаляет запись о странице игрока
     */
    public static void removePlayerPage(String playerName) {
        // Drops the stored page so a later lookup falls back to page 1.
        playerPages.remove(playerName);
    }
    
    private String getGUITitle(String promoName) {
        // Every occurrence of the {code} placeholder in the configured title is replaced with the
        // promo name.
        String title = plugin.getConfig().getString("promo.gui.title", "§6§lПромокод: {code}");
        return title.replace("{code}", promoName);
    }
    
    private ItemStack createGlass(Material material, String name) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        // A single-space name hides the item's default name in the tooltip of frame panes.
        meta.setDisplayName(name);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createTitle(PromoCode promoCode, int uniquePlayers, double partnerIncome) {
        // Reads the charity share again here instead of receiving it, so it must use the same key
        // and default as openGUI to stay consistent.
        double charityPercentage = plugin.getConfig().getDouble("promo.distribution.charity", 0.0);
        
        List<String> lore = new ArrayList<>();
        lore.add("§7Полная статистика промокода");
        lore.add("");
        lore.add("§fСтатус: " + (promoCode.isActive() ? "§aактивен" : "§cвыключен"));
        // Shows the raw counters, so uses can appear larger than the maximum.
        lore.add("§fИспользований: §e" + promoCode.getUses() + "§7/§e" + promoCode.getMaxUses());
        lore.add("§fИгроков: §b" + uniquePlayers);
        lore.add("§fДоход партнёра: §6" + formatMoney(partnerIncome));
        
        if (charityPercentage > 0) {
            lore.add("§fНа благотворительность: §d" + PERCENT_FORMAT.format(charityPercentage) + "%");
        }
        
        ItemStack item = new ItemStack(Material.BOOK, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§6§l" + promoCode.getName());
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createData(Material material, String name, String... loreLines) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        // List.of rejects null elements, so every lore argument must be non-null; concatenated
        // values such as a null creator become the text "null" instead.
        meta.setLore(List.of(loreLines));
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createData(Material material, String name, List<String> loreLines) {
        ItemStack item = new ItemStack(material, 1);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(name);
        meta.setLore(loreLines);
        item.setItemMeta(meta);
        return item;
    }
    
    private ItemStack createStatusCard(PromoCode promoCode) {
        return createData(
            promoCode.isActive() ? Material.LIME_DYE : Material.RED_DYE,
            promoCode.isActive() ? "§a§lПромокод активен" : "§c§lПромокод выключен",
            promoCode.isActive() ? "§7Игроки могут активировать код" : "§7Активация сейчас недоступна",
            "§7Создатель: §f" + promoCode.getCreator()
        );
    }
    
    private ItemStack createUsesProgress(PromoCode promoCode) {
        // A maximum of at least 1 avoids division by zero, and the cap keeps the figure at 100 or
        // below: 3 uses of 4 gives 75%, while 2 uses with a maximum of 0 gives 200, shown as 100%.
        int maxUses = Math.max(promoCode.getMaxUses(), 1);
        double percent = Math.min(100.0, (promoCode.getUses() * 100.0) / maxUses);
        return createData(
            Material.EXPERIENCE_BOTTLE,
            "§e§lЛимит использований",
            "§7Использовано: §f" + promoCode.getUses() + "§7/§f" + promoCode.getMaxUses(),
            "§7Осталось: §f" + getRemainingUses(promoCode),
            "§7Прогресс: §e" + PERCENT_FORMAT.format(percent) + "%"
        );
    }
    
    private ItemStack createMoney(String label, double amount, String description) {
        return createData(
            Material.EMERALD,
            label,
            description,
            "§a" + formatMoney(amount)
        );
    }
    
    private ItemStack createPlayerList(List<String> players, int page) {
        // For 20 players, totalPages = ceil(20/8) = 3, and page 1 lists indexes 0 to 7; a page
        // past the end makes start exceed end, so no names are added.
        int totalPages = Math.max(1, (int) Math.ceil(players.size() / (double) PLAYERS_PER_PAGE));
        int start = (page - 1) * PLAYERS_PER_PAGE;
        int end = Math.min(start + PLAYERS_PER_PAGE, players.size());
        
        List<String> lore = new ArrayList<>();
        if (players.isEmpty()) {
            lore.add("§7Пока нет активаций");
        } else {
            lore.add("§7Уникальных игроков: §f" + players.size());
            lore.add("§7Страница: §e" + page + "§7/§e" + totalPages);
            lore.add("");
            for (int i = start; i < end; i++) {
                lore.add("§7• §f" + players.get(i));
            }
            // The navigation hint appears only when the names fill more than one page.
            if (players.size() > PLAYERS_PER_PAGE) {
                lore.add("");
                lore.add("§7← → для навигации");
            }
        }
        return createData(Material.PLAYER_HEAD, "§b§lИгроки", lore);
    }
    
    private ItemStack createActivationList(List<PromoTransaction> transactions, int page) {
        int totalPages = Math.max(1, (int) Math.ceil(transactions.size() / (double) ITEMS_PER_PAGE));
        // Page 2 of 15 entries covers indexes 7 to 13; the clamp in openGUI keeps start within the
        // list.
        int start = (page - 1) * ITEMS_PER_PAGE;
        int end = Math.min(start + ITEMS_PER_PAGE, transactions.size());
        
        List<String> lore = new ArrayList<>();
        if (transactions.isEmpty()) {
            lore.add("§7Активаций ещё не было");
        } else {
            lore.add("§7Последние покупки:");
            lore.add("§7Страница: §e" + page + "§7/§e" + totalPages);
            lore.add("");
            for (int i = start; i < end; i++) {
                PromoTransaction t = transactions.get(i);
                // Each line reads as player, amount, then date, taken from the newest-first order.
                lore.add("§f" + t.getPlayerName() + " §8— §a" + formatMoney(t.getAmount())
                    + " §8— §7" + DATE_FORMAT.format(new Date(t.getTimestamp())));
            }
            if (transactions.size() > ITEMS_PER_PAGE) {
                lore.add("");
                lore.add("§7← → для навигации");
            }
        }
        return createData(Material.MAP, "§f§lИстория", lore);
    }
    
    private ItemStack createRewardList(List<PromoItem> items) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Предметов: §f" + items.size());
        // Lists at most six rewards and summarises the rest, so nine items give six lines plus "…
        // and 3 more"; an empty list shows a count of 0 followed by the empty notice.
        for (int i = 0; i < Math.min(6, items.size()); i++) {
            PromoItem pi = items.get(i);
            lore.add("§7• §f" + pi.getId() + " §7x" + pi.getCount());
        }
        if (items.size() > 6) {
            lore.add("§7... и ещё " + (items.size() - 6));
        }
        if (items.isEmpty()) {
            lore.add("§7Нет предметных наград");
        }
        return createData(Material.CHEST, "§d§lПредметы", lore);
    }
    
    private ItemStack createCommandList(List<String> commands) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Команд: §f" + commands.size());
        for (int i = 0; i < Math.min(6, commands.size()); i++) {
            String cmd = commands.get(i);
            // Commands longer than 36 characters are cut to 33 characters plus "...", so no line
            // exceeds 36 characters.
            if (cmd.length() > 36) cmd = cmd.substring(0, 33) + "...";
            lore.add("§7• §f" + cmd);
        }
        if (commands.size() > 6) {
            lore.add("§7... и ещё " + (commands.size() - 6));
        }
        if (commands.isEmpty()) {
            lore.add("§7Нет командных наград");
        }
        return createData(Material.REDSTONE_TORCH, "§c§lКоманды", lore);
    }
    
    private ItemStack createPermissionList(List<String> permissions) {
        List<String> lore = new ArrayList<>();
        lore.add("§7Прав: §f" + permissions.size());
        for (int i = 0; i < Math.min(6, permissions.size()); i++) {
            lore.add("§7• §f" + permissions.get(i));
        }
        if (permissions.size() > 6) {
            lore.add("§7... и ещё " + (permissions.size() - 6));
        }
        if (permissions.isEmpty()) {
            lore.add("§7Нет выдаваемых прав");
        }
        return createData(Material.ENCHANTED_BOOK, "§5§lПрава", lore);
    }
    
    private ItemStack createRewardMessage(PromoCode promoCode) {
        String message = promoCode.getRewards().getMessage();
        // Both a null and an empty message fall back to the placeholder text.
        if (message == null || message.isEmpty()) {
            message = "§7Сообщение не настроено";
        }
        return createData(Material.OAK_SIGN, "§e§lСообщение", "§f" + message);
    }
    
    private ItemStack createHelpItem() {
        return createData(Material.KNOWLEDGE_BOOK,
            "§a§lПодсказки",
            "§7ЛКМ по кнопкам снизу — действие",
            "§7Обновить — перечитать данные из базы",
            "§7← → — листать историю",
            "§7Удаление сразу закрывает меню"
        );
    }
    
    private ItemStack createPageButton(String name, Material material, boolean enabled) {
        if (!enabled) {
            // A disabled button strips the "§a§l" prefix and adds "§7", so "§a§l← Назад" shows as
            // a plain gray "← Назад" on a gray pane.
            return createData(Material.GRAY_STAINED_GLASS_PANE, "§7" + name.replace("§a§l", ""), "§7Недоступно");
        }
        return createData(material, name, "§7Нажмите для перехода");
    }
    
    private ItemStack createPageInfo(int current, int total) {
        return createData(
            Material.BOOK,
            "§e§lСтраница " + current + "/" + total,
            "§7Всего страниц: " + total,
            "§7Используйте ← → для навигации"
        );
    }
    
    private ItemStack createAction(String name, Material material, String description) {
        // Every action card gets the same left-click hint as its second lore line; this class only
        // displays the cards.
        return createData(material, name, description, "§8Кликните левой кнопкой");
    }
    
    private ItemStack createClose() {
        return createData(Material.OAK_DOOR, "§c§lЗакрыть", "§7Закрыть это меню");
    }
    
    private double calculateGrossIncome(List<PromoTransaction> transactions) {
        double total = 0.0;
        for (PromoTransaction t : transactions) {
            total += t.getAmount();
        }
        // Rounds only after summing, so per-transaction fractions add up before the cents are
        // fixed.
        return roundMoney(total);
    }
    
    private double calculateIncome(double amount, double percentage) {
        // Converts a percentage share to cents, for example 200.00 at 50 gives 100.00.
        return roundMoney((amount * percentage) / 100.0);
    }
    
    private double calculateMonthlyGrossIncome(List<PromoTransaction> transactions) {
        // Month and year come from the default time zone's calendar, and both must match, so the
        // same month of an earlier year is not counted.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int currentMonth = cal.get(Calendar.MONTH);
        int currentYear = cal.get(Calendar.YEAR);
        
        double monthly = 0.0;
        for (PromoTransaction t : transactions) {
            Calendar transCal = Calendar.getInstance();
            // A fresh Calendar per transaction reads that transaction's month and year in the same
            // time zone as the current date.
            transCal.setTimeInMillis(t.getTimestamp());
            if (transCal.get(Calendar.MONTH) == currentMonth && transCal.get(Calendar.YEAR) == currentYear) {
                monthly += t.getAmount();
            }
        }
        return roundMoney(monthly);
    }
    
    private double getAverageAmount(List<PromoTransaction> transactions) {
        if (transactions.isEmpty()) return 0.0;
        // Divides the rounded gross by the count and rounds again, so three transactions totalling
        // 100.00 average 33.33.
        return roundMoney(calculateGrossIncome(transactions) / transactions.size());
    }
    
    private List<String> getUniquePlayers(List<PromoTransaction> transactions) {
        List<String> players = new ArrayList<>();
        for (PromoTransaction t : transactions) {
            String player = t.getPlayerName();
            // The linear contains check removes duplicates while keeping the order in which names
            // first appear.
            if (!players.contains(player)) {
                players.add(player);
            }
        }
        return players;
    }
    
    private List<String> getLastActivationLore(List<PromoTransaction> transactions) {
        if (transactions.isEmpty()) {
            return List.of("§7Активаций ещё не было");
        }
        // Index 0 is the newest activation only because openGUI sorted the list before this call.
        PromoTransaction last = transactions.get(0);
        return List.of(
            "§7Игрок: §f" + last.getPlayerName(),
            "§7Дата: §f" + DATE_FORMAT.format(new Date(last.getTimestamp())),
            "§7Сумма: §a" + formatMoney(last.getAmount())
        );
    }
    
    private int getRemainingUses(PromoCode promoCode) {
        // Never negative, so a code used beyond its maximum reports 0 remaining.
        return Math.max(0, promoCode.getMaxUses() - promoCode.getUses());
    }
    
    private double roundMoney(double value) {
        // Math.round rounds to the nearest cent, so 1.234 becomes 1.23 and 2.499 becomes 2.5.
        return Math.round(value * 100.0) / 100.0;
    }
    
    private String formatMoney(double value) {
        // Appends the rouble suffix to the grouped two-decimal form, so 60 shows as "60.00 руб".
        return MONEY_FORMAT.format(value) + " руб";
    }
}
