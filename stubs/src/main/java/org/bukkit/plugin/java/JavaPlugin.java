// Stand-in for the Bukkit API of a Minecraft server: the base of a plug-in, with its data folder
// plugins/<name>/, its config.yml there and a logger that prints [name] lines.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.ConfigurationSection;

public abstract class JavaPlugin {
    private Server server;
    private String name;
    private File dataFolder;
    private Logger logger;
    private ConfigurationSection config;

    public final void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.name = name;
        this.dataFolder = dataFolder;
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            public void publish(LogRecord record) {
                String level = record.getLevel() == Level.INFO ? "" : record.getLevel() + ": ";
                server.print("[" + name + "] ", level + record.getMessage());
            }
            public void flush() {}
            public void close() {}
        });
    }

    public void onEnable() {}
    public void onDisable() {}

    public String getName() { return name; }
    public Server getServer() { return server; }
    public Logger getLogger() { return logger; }
    public Command getCommand(String name) { return server.getCommand(name); }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        // Only the data folder's file is read here. Bukkit's reloadConfig also sets the jar's
        // config.yml as defaults, so there a key missing from the file falls back to the jar's
        // value. Here the caller's default is used instead.
        config = ConfigurationSection.load(new File(dataFolder, "config.yml"));
    }

    /** Copies the jar's config.yml to the data folder, where none is there yet. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) {
            return;
        }
        dataFolder.mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
