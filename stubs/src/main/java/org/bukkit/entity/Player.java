// Stand-in for the Bukkit API of a Minecraft server: an online player. Its chat, the items it receives and
// the inventories it opens are printed as lines starting with [name].
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public class Player extends OfflinePlayer implements CommandSender {
    private final Server server;
    private final boolean op;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final Inventory inventory = new Inventory(this, 36, "Inventory");
    private Inventory openInventory;

    public Player(Server server, String name, boolean op) {
        super(name);
        this.server = server;
        this.op = op;
    }

    public void sendMessage(String message) {
        server.print("[" + getName() + "] ", message);
    }

    public boolean isOp() { return op; }

    /** An attached permission, else the default of an undeclared one: operators only. */
    public boolean hasPermission(String name) {
        return permissions.getOrDefault(name, op);
    }

    public void addAttachment(JavaPlugin plugin, String name, boolean value) {
        permissions.put(name, value);
    }

    public Inventory getInventory() { return inventory; }
    public Location getLocation() { return new Location(); }
    public World getWorld() { return new World(server); }
    /**
     * Silent here, unlike Bukkit.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {}
    /**
     * Null when none is open here; Bukkit then gives the player's own view.
     */
    public Inventory getOpenInventory() { return openInventory; }

    public void openInventory(Inventory gui) {
        openInventory = gui;
        sendMessage("opens " + gui.getTitle());
        for (int slot = 0; slot < gui.getSize(); slot++) {
            ItemStack item = gui.getItem(slot);
            if (item != null && !item.getType().name().endsWith("_GLASS_PANE")) {
                sendMessage("  " + slot + ": " + item);
            }
        }
    }

    public void closeInventory() {
        openInventory = null;
        sendMessage("closes the inventory");
    }
}
