// Stand-in for the Bukkit API of a Minecraft server: a player acts on the inventory it has open;
// a handler may cancel it.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class InventoryInteractEvent {
    private final Player player;
    private final Inventory view;
    private boolean cancelled;

    public InventoryInteractEvent(Player player, Inventory view) {
        this.player = player;
        this.view = view;
    }

    public Player getWhoClicked() { return player; }
    public Inventory getView() { return view; }
    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancel) { cancelled = cancel; }
}
