// Stand-in for the Bukkit API of a Minecraft server: the world a player stands in (no blocks or entities);
// an item dropped in it is printed as [World] drops count MATERIAL.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        server.print("[World] ", "drops " + item);
    }
}
