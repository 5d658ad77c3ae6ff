/*
 * Builds a plain-text report of every stored transaction for one promo name and sends it to the
 * sender line by line. The report has a header with the export time, one line per transaction, and
 * a footer with the summed amount and record count. Access needs the promo.export permission or
 * operator status.
 */
package ru.caltanex.promoplugin.commands;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

import ru.caltanex.promoplugin.Main;
import ru.caltanex.promoplugin.data.PromoTransaction;

public class PromoExportCommand implements CommandExecutor {
    private final Main plugin;
    /**
     * Formats as day.month.year followed by 24-hour hours and minutes, for both the export time
     * and each transaction time.
     */
    private static final SimpleDateFormat DATE_FORMAT = 
        new SimpleDateFormat("dd.MM.yyyy HH:mm");

    public PromoExportCommand(Main plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("promo.export") && !sender.isOp()) {
            sender.sendMessage("§cУ вас нет прав для экспорта!");
            return true;
        }

        if (args.length < 1) {
            sender.sendMessage("§cИспользование: /promoexport <название>");
            return true;
        }

        String promoName = args[0];
        
        // Получаем транзакции
        List<PromoTransaction> transactions = 
            plugin.getSQLiteManager().getTransactionsByPromo(promoName);
        
        // With no matching transactions, the sender gets only an error message and no report.
        if (transactions.isEmpty()) {
            sender.sendMessage("§cНет данных для экспорта промокода §6" + promoName);
            return true;
        }
        
        // Генерируем отчет
        StringBuilder sb = new StringBuilder();
        sb.append("=== Статистика промокода: ").append(promoName).append(" ===\n");
        sb.append("Дата экспорта: ").append(DATE_FORMAT.format(new Date())).append("\n\n");
        
        double total = 0.0;
        for (PromoTransaction t : transactions) {
            // Each amount is shown with two decimals, so 150.5 prints as "150.50", using the
            // default locale's decimal separator.
            sb.append(t.getPlayerName())
              .append(" | ")
              .append(String.format("%.2f", t.getAmount()))
              .append(" руб | ")
              .append(DATE_FORMAT.format(new Date(t.getTimestamp())))
              .append("\n");
            total += t.getAmount();
        }
        
        sb.append("\n=== Итого: ").append(String.format("%.2f", total))
          .append(" руб | Записей: ").append(transactions.size()).append(" ===");
        
        // Отправляем отчет
        sender.sendMessage("§aЭкспорт статистики §6" + promoName + "§a:");
        // Each message carries one line; the double newline after the header and the newline
        // before the footer yield empty pieces, which show as blank grey lines.
        for (String line : sb.toString().split("\n")) {
            sender.sendMessage("§7" + line);
        }
        
        return true;
    }
}
