// Stand-in for the Bukkit API of a Minecraft server: an item's display name and lore.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {
    private String displayName;
    private List<String> lore;

    public void setDisplayName(String name) { displayName = name; }
    public void setLore(List<String> lore) { this.lore = lore; }

    @Override
    public String toString() {
        return (displayName != null ? " \"" + displayName + "\"" : "") + (lore != null ? " " + lore : "");
    }
}
