// Stand-in for the Bukkit API of a Minecraft server: the console server. It loads one plug-in jar from its
// plugin.yml, gives it plugins/<name>/, registers its commands, enables it, then reads console lines
// (join, as, click, stop or a console command) and runs scheduled tasks on its main thread, 50 ms a tick.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PrintStream out;
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) { print("[Console] ", message); }
        public boolean hasPermission(String name) { return true; }
        public boolean isOp() { return true; }
        public String getName() { return "CONSOLE"; }
    };
    private JavaPlugin plugin;

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        server.load(new File(args[0]));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            try {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (IOException ignored) {
            }
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        long nextTick = System.currentTimeMillis() + 50;
        while (true) {
            String line = lines.poll(Math.max(0, nextTick - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
            if (line != null && line.trim().equals("stop")) {
                break;
            }
            try {
                if (line == null) {
                    server.scheduler.tick();
                    nextTick += 50;
                } else {
                    server.handle(line);
                }
            } catch (RuntimeException e) {
                server.print("[Server] ", "Error: " + e);
            }
        }
        server.stop();
    }

    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        for (String command : ((Map<String, Object>) description.getOrDefault("commands", Map.of())).keySet()) {
            commands.put(command, new Command());
        }
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File("plugins", name));
        print("[Server] ", "Enabling " + name + " v" + description.get("version"));
        plugin.onEnable();
        return plugin;
    }

    public void stop() {
        print("[Server] ", "Disabling " + plugin.getName());
        plugin.onDisable();
    }

    public void handle(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { }
            case "join" -> join(words[1], words.length > 2 && words[2].equals("op"));
            case "as" -> dispatchCommand(onlinePlayer(words[1]), line.trim().split("\\s+", 3)[2]);
            case "click" -> click(onlinePlayer(words[1]), Integer.parseInt(words[2]), words.length > 3 && words[3].equals("right"));
            default -> dispatchCommand(console, line.trim());
        }
    }

    private void join(String name, boolean op) {
        Player player = new Player(this, name, op);
        players.put(name.toLowerCase(), player);
        print("[Server] ", name + " joined the game" + (op ? " (operator)" : ""));
        pluginManager.callEvent(new PlayerJoinEvent(player));
    }

    private void click(Player player, int rawSlot, boolean right) {
        if (player.getOpenInventory() == null) {
            print("[Server] ", player.getName() + " has no inventory open");
            return;
        }
        pluginManager.callEvent(new InventoryClickEvent(player, player.getOpenInventory(), rawSlot, right ? ClickType.RIGHT : ClickType.LEFT));
    }

    private Player onlinePlayer(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.replaceFirst("^/", "").split(" ");
        Command command = commands.get(words[0].toLowerCase());
        // An unknown command is printed to the server output here, whereas Bukkit sends its
        // unknown-command message to the sender; both return false.
        if (command == null) {
            print("[Server] ", "Unknown command: " + commandLine);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Writes each line of the text with the prefix, § colour codes stripped. */
    public void print(String prefix, String text) {
        for (String line : text.split("\n")) {
            out.println(prefix + line.replaceAll("§.", ""));
        }
    }

    public Command getCommand(String name) { return commands.get(name); }
    public PluginManager getPluginManager() { return pluginManager; }
    public BukkitScheduler getScheduler() { return scheduler; }
    public CommandSender getConsoleSender() { return console; }
    public Collection<Player> getOnlinePlayers() { return players.values(); }
    /**
     * Only an exact name, in any case, is found here, whereas Bukkit's getPlayer also matches the
     * start of an online player's name.
     */
    public Player getPlayer(String name) { return players.get(name.toLowerCase()); }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new OfflinePlayer(name);
    }
}
