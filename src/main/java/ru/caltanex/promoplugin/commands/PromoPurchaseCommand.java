/*
 * Records a purchase made with a promo code and credits a share of it to that code's income. It
 * checks permission, the arguments and the amount. It then loads the code from the SQLite manager
 * and rejects codes that are missing or inactive. Next it takes the configured percentage of the
 * purchase, saves it as a transaction and passes the full purchase to the leaderboard system.
 * Finally it reports to the sender and, if the player is online, to that player.
 */
package ru.caltanex.promoplugin.commands;

import java.text.DecimalFormat;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoTransaction;

public class PromoPurchaseCommand implements CommandExecutor {
    private final Main plugin;
    /**
     * Groups thousands and always shows two decimals, so 1234.5 becomes "1,234.50", with
     * separators taken from the default locale.
     */
    private static final DecimalFormat MONEY_FORMAT = new DecimalFormat("#,##0.00");

    public PromoPurchaseCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Проверка прав
        if (!sender.hasPermission("promo.purchase")) {
            sender.sendMessage("§cУ вас нет прав для использования этой команды!");
            return true;
        }

        // Команда: /promopurchase <игрок> <промокод> <сумма>
        if (args.length < 3) {
            sender.sendMessage("§cИспользование: /promopurchase <игрок> <промокод> <сумма>");
            sender.sendMessage("§7Записывает покупку игрока с промокодом в статистику");
            return true;
        }

        String playerName = args[0];
        String promoName = args[1];
        double purchaseAmount;

        try {
            // Any form that Double.parseDouble accepts gets through, so "1e3" is read as 1000.
            purchaseAmount = Double.parseDouble(args[2]);
        } catch (NumberFormatException e) {
            sender.sendMessage("§cНеверная сумма: §6" + args[2]);
            return true;
        }

        // Rejects zero and negative amounts before any database access.
        if (purchaseAmount <= 0) {
            sender.sendMessage("§cСумма должна быть больше 0!");
            return true;
        }

        // Проверка существования промокода
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
        if (promoCode == null) {
            sender.sendMessage("§cПромокод §6" + promoName + " §cне найден!");
            return true;
        }

        // Проверка активности промокода
        if (!promoCode.isActive()) {
            sender.sendMessage("§cПромокод §6" + promoName + " §cнеактивен!");
            return true;
        }

        // Расчет дохода (процент от покупки)
        double percent = plugin.getConfig().getDouble("promo.percent-from-purchase", 10.0);
        // For example, a purchase of 250 at 10 percent gives 25.0, and this share, not the
        // purchase, is what the transaction stores.
        double incomeAmount = purchaseAmount * percent / 100;

        // Создание транзакции
        PromoTransaction transaction = new PromoTransaction(
                UUID.randomUUID().toString(),
                promoName,
                playerName,
                incomeAmount,
                System.currentTimeMillis()
        );

        // Сохранение транзакции
        plugin.getSQLiteManager().saveTransaction(transaction);
        // Gets the full purchase amount, unlike the saved transaction. The UUID is looked up by
        // name through getOfflinePlayer, so a player who is offline still gets an id.
        plugin.getLeaderboardSystem().onPromoCodeUsed(
                Bukkit.getOfflinePlayer(playerName).getUniqueId(), playerName, purchaseAmount);

        // Отправка сообщения
        sender.sendMessage("§aЗаписана покупка с промокодом!");
        sender.sendMessage("§7Игрок: §f" + playerName);
        sender.sendMessage("§7Промокод: §f" + promoName);
        sender.sendMessage("§7Сумма покупки: §f" + MONEY_FORMAT.format(purchaseAmount) + " руб");
        sender.sendMessage("§7В доход промокода: §a" + MONEY_FORMAT.format(incomeAmount) + " руб §7(" + percent + "%)");

        // Сообщение игроку (если онлайн)
        Player player = Bukkit.getPlayer(playerName);
        // Bukkit.getPlayer returns null when no matching player is online, and then only the
        // sender is told.
        if (player != null) {
            player.sendMessage("§aВаша покупка с промокодом §6" + promoName + " §aзаписана!");
            player.sendMessage("§7В статистику промокода добавлено: §a" + MONEY_FORMAT.format(incomeAmount) + " руб");
        }

        // Returning true on every path stops Bukkit from printing the command's usage text.
        return true;
    }
}
