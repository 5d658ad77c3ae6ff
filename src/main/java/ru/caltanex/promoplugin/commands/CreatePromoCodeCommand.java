/*
 * Handles the promo-code creation command by checking permission, argument count, the name pattern
 * and that no code with that name is stored yet, in that order, returning early with a message on
 * the first failure. It then takes the reward and maximum uses from an optional reward template in
 * the plugin config and saves a new PromoCode through the SQLite manager. A player sender is then
 * reported to the leaderboard system. Every path returns true, so the command's usage text is
 * never shown automatically.
 */
package ru.caltanex.promoplugin.commands;

import java.util.regex.Pattern;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoReward;

public class CreatePromoCodeCommand implements CommandExecutor {
    private final Main plugin;
    
    public CreatePromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("promo.create")) {
            sender.sendMessage("§cУ вас нет прав для использования этой команды!");
            return true;
        }
        
        // Only the name is required; a second argument names a reward template, and any further
        // arguments are ignored.
        if (args.length < 1) {
            sender.sendMessage("§cИспользование: /createpromocod <название> [template]");
            return true;
        }
        
        String codeName = args[0];
        String templateName = args.length > 1 ? args[1] : null;
        
        // Проверяем валидность названия
        if (!isValidCodeName(codeName)) {
            sender.sendMessage("§cНазвание промокода должно содержать только русские или английские буквы, цифры и подчёркивание!");
            return true;
        }
        
        // Проверяем существование промокода
        PromoCode existing = plugin.getSQLiteManager().loadPromoCode(codeName);
        if (existing != null) {
            sender.sendMessage("§cПромокод §6" + codeName + " §cуже существует!");
            return true;
        }
        
        // Создаем промокод
        PromoReward reward = new PromoReward();
        // A template name that is absent under promo.reward-templates is not reported as an error;
        // the code keeps the default PromoReward and takes the uses from promo.default-max-uses
        // instead.
        if (templateName != null && plugin.getConfig().contains("promo.reward-templates." + templateName)) {
            ConfigurationSection template = plugin.getConfig().getConfigurationSection("promo.reward-templates." + templateName);
            reward = new PromoReward(template);
        }
        
        // Получаем максимальное количество использований из шаблона или дефолтное
        int maxUses = 1;
        if (templateName != null && plugin.getConfig().contains("promo.reward-templates." + templateName)) {
            ConfigurationSection template = plugin.getConfig().getConfigurationSection("promo.reward-templates." + templateName);
            // A template that exists but lacks max_uses gives 1, not the global
            // promo.default-max-uses value.
            maxUses = template.getInt("max_uses", 1);
        } else {
            maxUses = plugin.getConfig().getInt("promo.default-max-uses", 1);
        }
        
        // Passes the creation time in milliseconds, the sender's name as creator, a zero count,
        // the chosen maxUses, true and the reward.
        PromoCode newCode = new PromoCode(
            codeName,
            System.currentTimeMillis(),
            sender.getName(),
            0,
            maxUses,
            true,
            reward
        );
        
        // Сохраняем в БД
        plugin.getSQLiteManager().savePromoCode(newCode);
        // Only players have a UUID to report, so console or command-block creations skip the
        // leaderboard update.
        if (sender instanceof Player) {
            plugin.getLeaderboardSystem().onPromoCodeCreated(((Player) sender).getUniqueId(), sender.getName());
        }
        
        sender.sendMessage("§aПромокод §6" + codeName + " §aуспешно создан!");
        sender.sendMessage("§7Максимум использований: §6" + maxUses);
        return true;
    }
    
    /**
     * The whole name must be one or more Latin letters, Cyrillic letters in the а-я and А-Я
     * ranges, digits or underscores; ё and Ё fall outside those ranges, so "ёлка" is rejected
     * while "Promo_2" passes.
     */
    private boolean isValidCodeName(String name) {
        String pattern = "^[a-zA-Zа-яА-Я0-9_]+$";
        return Pattern.matches(pattern, name);
    }
}
