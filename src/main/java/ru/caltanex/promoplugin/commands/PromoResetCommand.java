/*
 * Sets a promo code's usage statistics back to zero. It checks for permission or operator status
 * and requires a code name. It confirms through the SQLite manager that the code exists, then
 * calls the reset. The count it reports comes from the record loaded before the reset.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;

public class PromoResetCommand implements CommandExecutor {
    private final Main plugin;

    public PromoResetCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Проверка прав
        if (!sender.hasPermission("promo.reset") && !sender.isOp()) {
            sender.sendMessage("§cУ вас нет прав для сброса статистики!");
            return true;
        }

        // Команда: /promoreset <название> - сбрасывает статистику
        if (args.length < 1) {
            sender.sendMessage("§cИспользование: /promoreset <название>");
            return true;
        }

        String promoName = args[0];
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(promoName);
        
        if (promoCode == null) {
            sender.sendMessage("§cПромокод §6" + promoName + " §cне найден!");
            return true;
        }

        // Сброс статистики использований
        plugin.getSQLiteManager().resetPromoCodeUses(promoName);

        sender.sendMessage("§eСтатистика использований промокода §6" + promoName + " §eсброшена!");
        // promoCode was loaded before resetPromoCodeUses ran, so getUses still returns the count
        // from before the reset.
        sender.sendMessage("§7Было использований: §f" + promoCode.getUses() + " §7-> §f0");
        
        return true;
    }
}
