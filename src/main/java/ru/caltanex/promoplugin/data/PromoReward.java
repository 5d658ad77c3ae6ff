/*
 * Describes what a promo code grants: items, commands, permissions and an optional message. It can
 * be built empty, from a Bukkit configuration section, or from the pipe-separated string stored in
 * the database. The add methods append to the lists that either parser fills.
 */
package ru.caltanex.promoplugin.data;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.configuration.ConfigurationSection;

public class PromoReward {
    private List<PromoItem> items = new ArrayList<>();
    private List<String> commands = new ArrayList<>();
    private List<String> permissions = new ArrayList<>();
    private String message;

    public PromoReward() {}

    public PromoReward(ConfigurationSection section) {
        // A null section leaves all three lists empty and the message null.
        if (section == null) return;
        
        if (section.contains("items")) {
            // getKeys(false) returns only direct children of "items", and each child becomes one
            // item, defaulting to id AIR, count 1 and data 0.
            for (String key : section.getConfigurationSection("items").getKeys(false)) {
                ConfigurationSection itemSection = section.getConfigurationSection("items." + key);
                PromoItem item = new PromoItem();
                item.setId(itemSection.getString("id", "AIR"));
                item.setCount(itemSection.getInt("count", 1));
                item.setData(itemSection.getInt("data", 0));
                items.add(item);
            }
        }
        
        if (section.contains("commands")) {
            // Replaces the initial empty list with the one from the config rather than appending
            // to it.
            commands = section.getStringList("commands");
        }
        
        if (section.contains("permissions")) {
            permissions = section.getStringList("permissions");
        }
        
        if (section.contains("message")) {
            message = section.getString("message");
        }
    }

    /**
     * Parses strings such as "items=DIAMOND:5;STONE|commands=say hi|message=Hello". That example
     * gives two items, one command and the message "Hello". Because parts are split on "|" and
     * list entries on ";", commands and permissions cannot contain either character. A message can
     * contain ";" but not "|". Unknown parts are ignored.
     */
    public PromoReward(String serialized) {
        // Десериализация из строки формата из БД
        if (serialized == null || serialized.isEmpty()) return;
        
        String[] parts = serialized.split("\\|");
        for (String part : parts) {
            if (part.startsWith("items=")) {
                // Парсинг items
                for (String spec : part.substring(6).split(";")) {
                    if (!spec.isEmpty()) addItem(spec);
                }
            } else if (part.startsWith("commands=")) {
                for (String cmd : part.substring(9).split(";")) {
                    if (!cmd.isEmpty()) addCommand(cmd);
                }
            } else if (part.startsWith("permissions=")) {
                for (String perm : part.substring(12).split(";")) {
                    if (!perm.isEmpty()) addPermission(perm);
                }
            } else if (part.startsWith("message=")) {
                // If the string holds more than one message part, the last one wins.
                message = part.substring(8);
            }
        }
    }

    // Геттеры
    public List<PromoItem> getItems() {
        return items;
    }

    public List<String> getCommands() {
        return commands;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public String getMessage() {
        return message;
    }
    
    public void addItem(String itemSpec) {
        PromoItem item = new PromoItem();
        // "DIAMOND:5:2" gives id DIAMOND, count 5 and data 2, while "STONE" gives count 1 and data
        // 0. A count or data value that is not an integer throws NumberFormatException, which
        // escapes to the caller, including the string constructor.
        String[] parts = itemSpec.split(":");
        item.setId(parts[0]);
        item.setCount(parts.length > 1 ? Integer.parseInt(parts[1]) : 1);
        item.setData(parts.length > 2 ? Integer.parseInt(parts[2]) : 0);
        items.add(item);
    }
    
    public void addCommand(String cmd) {
        commands.add(cmd);
    }
    
    public void addPermission(String perm) {
        permissions.add(perm);
    }
}
