// Stand-in for the Bukkit API of a Minecraft server: the static door to the running stand-in Server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    static Server server;

    private Bukkit() {}

    public static Collection<Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
    public static BukkitScheduler getScheduler() { return server.getScheduler(); }
    public static CommandSender getConsoleSender() { return server.getConsoleSender(); }
    public static Player getPlayer(String name) { return server.getPlayer(name); }
    public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatchCommand(sender, commandLine);
    }

    public static Inventory createInventory(Object holder, int size, String title) {
        // The holder argument is ignored and the inventory gets no owner, whereas Bukkit's
        // createInventory keeps the given holder.
        return new Inventory(null, size, title);
    }
}
