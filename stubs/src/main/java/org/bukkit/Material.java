// Stand-in for the Bukkit API of a Minecraft server: the materials that the plug-in and its config.yml name.
package org.bukkit;

public enum Material {
    AIR, STONE, DIAMOND, GOLD_INGOT, EMERALD, PAPER, BOOK, ENCHANTED_BOOK, WRITABLE_BOOK, KNOWLEDGE_BOOK,
    MAP, CLOCK, COMPASS, NAME_TAG, PLAYER_HEAD, CHEST, ARROW, BARRIER, OAK_DOOR, OAK_SIGN, SUNFLOWER,
    REDSTONE_TORCH, REDSTONE_BLOCK, EMERALD_BLOCK, WATER_BUCKET, EXPERIENCE_BOTTLE, LIME_DYE, RED_DYE,
    BLACK_STAINED_GLASS_PANE, GRAY_STAINED_GLASS_PANE;

    /** The material of that name, in any case, or null where there is none. */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.trim().toUpperCase().replace(' ', '_'));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
