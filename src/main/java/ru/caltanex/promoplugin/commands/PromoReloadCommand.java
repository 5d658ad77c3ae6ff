/*
 * Re-reads the plugin's config.yml on command for any sender, console included, that holds
 * promo.reload or is an operator, then confirms in chat; each branch returns true, so Bukkit never
 * shows the usage text.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;

public class PromoReloadCommand implements CommandExecutor {
    private final Main plugin;

    public PromoReloadCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Проверка прав
        if (!sender.hasPermission("promo.reload") && !sender.isOp()) {
            sender.sendMessage("§cУ вас нет прав для перезагрузки конфигурации!");
            return true;
        }

        plugin.reloadConfig();
        sender.sendMessage("§aКонфигурация PromoPlugin перезагружена!");
        return true;
    }
}
