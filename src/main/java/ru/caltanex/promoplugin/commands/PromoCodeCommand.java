/*
 * Handles /promocod for players: it loads the code by name through the SQLite manager and rejects
 * it if missing, inactive, used up or already activated by this player, each case ending the
 * command with a message. Only after all checks pass does it grant the rewards, raise the stored
 * use count and record the player's activation. Rewards are items, console commands with {player}
 * replaced, permission attachments and an optional message.
 */
package ru.caltanex.promoplugin.commands;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoItem;

public class PromoCodeCommand implements CommandExecutor {
    private final Main plugin;
    
    public PromoCodeCommand(Main plugin) {
        this.plugin = plugin;
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("§cЭту команду может использовать только игрок!");
            return true;
        }
        
        if (args.length < 1) {
            sender.sendMessage("§cИспользование: /promocod <название>");
            return true;
        }
        
        Player player = (Player) sender;
        String codeName = args[0];
        
        PromoCode promoCode = plugin.getSQLiteManager().loadPromoCode(codeName);
        if (promoCode == null) {
            player.sendMessage("§cПромокод §6" + codeName + " §cне найден!");
            return true;
        }
        
        if (!promoCode.isActive()) {
            player.sendMessage("§cПромокод §6" + codeName + " §cнеактивен!");
            return true;
        }
        
        // A count equal to the limit blocks, e.g. with maxUses 5, uses 4 lets one more player in
        // while uses 5 rejects everyone.
        if (promoCode.getUses() >= promoCode.getMaxUses()) {
            player.sendMessage("§cПромокод §6" + codeName + " §cуже использован максимальное количество раз!");
            return true;
        }
        
        // Activations are recorded per code and player UUID in saveActivation below, which is what
        // makes a second use by the same player fail here.
        if (plugin.getSQLiteManager().hasActivated(codeName, player.getUniqueId())) {
            player.sendMessage("§cВы уже активировали промокод §6" + codeName + "§c!");
            return true;
        }
        
        // Применяем награды
        applyRewards(player, promoCode);
        
        // Увеличиваем счетчик использований
        int currentUses = promoCode.getUses();
        // The guard keeps the counter from wrapping to a negative value; at the cap the stored
        // count stays put while the activation is still saved.
        if (currentUses < Integer.MAX_VALUE) {
            promoCode.setUses(currentUses + 1);
            plugin.getSQLiteManager().updatePromoCodeUses(codeName, promoCode.getUses());
        }
        plugin.getSQLiteManager().saveActivation(codeName, player.getUniqueId());
        
        // Отправляем сообщение об активации из конфига
        String message = plugin.getConfig().getString("promo.activation-message", "§aВы активировали промокод §6{code}");
        message = message.replace("{code}", codeName);
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
        player.sendMessage("§7Теперь при покупках вам будут начислены награды!");
        return true;
    }
    
    private void applyRewards(Player player, PromoCode promoCode) {
        // Выдаем предметы
        for (PromoItem item : promoCode.getRewards().getItems()) {
            String itemId = item.getId();
            int count = item.getCount();
            
            try {
                // valueOf needs the exact enum name after upper-casing, e.g. "diamond" becomes
                // DIAMOND; an unknown id skips only that item with a message while the remaining
                // items and rewards still go out.
                Material material = Material.valueOf(itemId.toUpperCase());
                plugin.giveItem(player, new ItemStack(material, count));
            } catch (IllegalArgumentException e) {
                player.sendMessage("§cНеизвестный предмет: §6" + itemId);
            }
        }
        
        // Выполняем команды
        for (String cmd : promoCode.getRewards().getCommands()) {
            String command = cmd.replace("{player}", player.getName());
            // Commands run as the console with its full rights, e.g. "give {player} diamond 1" is
            // issued with the activating player's name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
        }
        
        // Даем привилегии
        for (String perm : promoCode.getRewards().getPermissions()) {
            // Attachments last for the player's current session only and are not stored in the
            // database.
            player.addAttachment(plugin, perm, true);
        }
        
        // Отправляем сообщение
        if (promoCode.getRewards().getMessage() != null) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', promoCode.getRewards().getMessage()));
        }
    }
}
