// Stand-in for the Bukkit API of a Minecraft server: a holder of event handlers.
package org.bukkit.event;

public interface Listener {
}
