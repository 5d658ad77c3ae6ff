// Stand-in for the Bukkit API of a Minecraft server: items dragged across an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(Player player, Inventory view) {
        super(player, view);
    }
}
