// Stand-in for the Bukkit API of a Minecraft server: numbered slots holding items, with a title;
// items added to a player's own inventory are printed as [name] +count MATERIAL (no stacking: one item a slot).
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.entity.Player;

public class Inventory {
    private final Player owner;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(Player owner, int size, String title) {
        this.owner = owner;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public String getTitle() { return title; }
    public int getSize() { return slots.length; }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        slots[slot] = item;
    }

    /** Puts each item in a free slot; returns, by their index, the items that found none. */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            leftover.put(i, items[i]);
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = items[i];
                    owner.sendMessage("+" + items[i]);
                    leftover.remove(i);
                    break;
                }
            }
        }
        return leftover;
    }
}
