/*
 * Keeps the Main plugin it is constructed with and does nothing else.
 */
package ru.caltanex.promoplugin.systems;

import ru.caltanex.promoplugin.Main;

public class NotificationSystem {
    private final Main plugin;

    public NotificationSystem(Main plugin) {
        this.plugin = plugin;
    }
}
