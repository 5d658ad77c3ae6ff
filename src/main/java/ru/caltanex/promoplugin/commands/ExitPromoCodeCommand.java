/*
 * Opens the statistics GUI for one promo code when a player runs the command. The console is
 * refused, and a player needs the promo.view permission or operator status. The first argument is
 * passed as the code name to PromoStatsGUI.openGUI. Each branch returns true, so Bukkit never
 * shows the command's usage text.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.gui.PromoStatsGUI;

public class ExitPromoCodeCommand implements CommandExecutor {
    private final Main plugin;

    public ExitPromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cЭту команду может использовать только игрок!");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("promo.view") && !player.isOp()) {
            player.sendMessage("§cУ вас нет прав для просмотра статистики!");
            return true;
        }

        // Words after args[0] are dropped, so a name containing spaces reaches the GUI as its
        // first word only.
        if (args.length < 1) {
            player.sendMessage("§cИспользование: /exitpromocod <название>");
            return true;
        }

        // Открываем GUI статистики промокода
        new PromoStatsGUI(plugin).openGUI(player, args[0]);
        return true;
    }
}
