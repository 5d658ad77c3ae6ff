// Stand-in for the Bukkit API of a Minecraft server: numbered slots holding items, with a title;
// items added to a player's own inventory are printed as [name] +count MATERIAL.
package org.bukkit.inventory;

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

    public void addItem(ItemStack... items) {
        for (ItemStack item : items) {
            owner.sendMessage("+" + item);
            for (int slot = 0; slot < slots.length; slot++) {
                if (slots[slot] == null) {
                    slots[slot] = item;
                    break;
                }
            }
        }
    }
}
