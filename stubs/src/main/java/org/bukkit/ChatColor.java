// Stand-in for the Bukkit API of a Minecraft server: colour codes in chat text.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {
    private ChatColor() {}

    /** Turns altColorChar followed by a colour or format code into § and that code. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        return text.replaceAll(Pattern.quote(String.valueOf(altColorChar)) + "([0-9A-FK-ORa-fk-or])", "§$1");
    }
}
