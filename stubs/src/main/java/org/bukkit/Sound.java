// Stand-in for the Bukkit API of a Minecraft server: the sounds that the plug-in and its config.yml name.
package org.bukkit;

public enum Sound {
    UI_BUTTON_CLICK
}
