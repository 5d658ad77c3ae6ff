// Stand-in for the Bukkit API of a Minecraft server: a click on a slot of an open inventory.
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class InventoryClickEvent extends InventoryInteractEvent {
    private final int rawSlot;
    private final ClickType click;

    public InventoryClickEvent(Player player, Inventory view, int rawSlot, ClickType click) {
        super(player, view);
        this.rawSlot = rawSlot;
        this.click = click;
    }

    public int getRawSlot() { return rawSlot; }
    public ClickType getClick() { return click; }

    /** The item in the clicked slot of the open inventory (the player's own slots below it hold none here). */
    public ItemStack getCurrentItem() { return getView().getItem(rawSlot); }
}
