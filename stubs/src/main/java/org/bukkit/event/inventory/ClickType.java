// Stand-in for the Bukkit API of a Minecraft server: the mouse button of a click.
package org.bukkit.event.inventory;

public enum ClickType {
    LEFT, RIGHT;

    public boolean isLeftClick() { return this == LEFT; }
}
