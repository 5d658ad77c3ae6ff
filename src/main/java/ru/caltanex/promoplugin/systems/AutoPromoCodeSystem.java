/*
 * Creates a new promo code immediately and then once an hour on the server's main thread, each
 * paying one diamond and five gold ingots. Codes are stored through the plugin's SQLite manager.
 * enable starts the cycle and records the scheduler task id, which disable uses to cancel it.
 * Codes are drawn from SecureRandom, checked against stored ones, then announced in chat and in
 * the log.
 */
package ru.caltanex.promoplugin.systems;

import java.security.SecureRandom;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoCode;
import ru.caltanex.promoplugin.data.PromoReward;

public class AutoPromoCodeSystem {
    private final Main plugin;
    private final SecureRandom random;
    /**
     * -1 means no repeating task is scheduled, so disable skips cancelling.
     */
    private int taskId = -1;

    public AutoPromoCodeSystem(Main plugin) {
        this.plugin = plugin;
        this.random = new SecureRandom();
    }

    public void enable() {
        scheduleHourlyPromo();
    }

    public void disable() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
    }

    private void scheduleHourlyPromo() {
        // The first code is made at once because the repeating task waits its full delay before
        // its first run.
        createHourlyPromoCode();
        // Каждый час (20 тиков = 1 секунда * 3600 секунд = 72000 тиков)
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(plugin, () -> {
            createHourlyPromoCode();
        }, 72000L, 72000L);
        
        plugin.getLogger().info("Запланировано создание ежечасных промокодов");
    }

    private void createHourlyPromoCode() {
        String code = generateUniqueCode("H"); // H = Hourly
        PromoReward reward = new PromoReward();
        reward.addItem("DIAMOND:1");
        reward.addItem("GOLD_INGOT:5");

        PromoCode promoCode = new PromoCode(
            code,
            System.currentTimeMillis(),
            "SYSTEM",
            0,
            100,
            true,
            reward
        );

        plugin.getSQLiteManager().savePromoCode(promoCode);
        
        // Оповестить админов
        notifyAdmins(code);
    }

    private String generateUniqueCode(String prefix) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        StringBuilder code = new StringBuilder(prefix);
        // Six picks from the 36-character alphabet follow the prefix, giving 36^6 ≈ 2.18 billion
        // possible codes per prefix.
        for (int i = 0; i < 6; i++) {
            code.append(chars.charAt(random.nextInt(chars.length())));
        }
        
        // Проверяем уникальность
        String generatedCode = code.toString();
        if (plugin.getSQLiteManager().isCodeExists(generatedCode)) {
            // On a collision the whole code is redrawn recursively until an unused one appears.
            return generateUniqueCode(prefix);
        }
        return generatedCode;
    }

    private void notifyAdmins(String code) {
        String message = "§6§l[АВТО-ПРОМОКОД] §fСоздан промокод §6" + code;
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Only online players with promo.admin see the code.
            if (player.hasPermission("promo.admin")) {
                player.sendMessage(message);
            }
        }
        plugin.getLogger().info("Создан авто-промокод: " + code);
    }
}
