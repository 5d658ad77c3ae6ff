/*
 * Keeps the Main plugin it is constructed with and does nothing else.
 */
package ru.caltanex.promoplugin.systems;

import ru.caltanex.promoplugin.Main;

public class PromoShopSystem {
    private final Main plugin;

    public PromoShopSystem(Main plugin) {
        this.plugin = plugin;
    }
}
