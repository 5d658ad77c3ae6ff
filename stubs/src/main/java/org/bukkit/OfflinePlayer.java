// Stand-in for the Bukkit API of a Minecraft server: a player known by name, with the UUID an offline-mode
// server gives that name, online or not.
package org.bukkit;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OfflinePlayer {
    private final String name;

    public OfflinePlayer(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }
}
