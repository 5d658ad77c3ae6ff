// Stand-in for the Bukkit API of a Minecraft server: a YAML configuration read with SnakeYAML,
// its values found by dotted paths.
package org.bukkit.configuration;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

public class ConfigurationSection {
    private final Map<?, ?> values;

    public ConfigurationSection(Map<?, ?> values) {
        this.values = values;
    }

    /** The file's configuration, empty where the file is absent. */
    public static ConfigurationSection load(File file) {
        if (!file.exists()) {
            return new ConfigurationSection(Map.of());
        }
        // A file that cannot be read throws here, and so does a YAML syntax error; Bukkit's
        // YamlConfiguration.loadConfiguration logs such errors and returns an empty configuration
        // instead.
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            Map<?, ?> values = new Yaml().load(reader);
            return new ConfigurationSection(values != null ? values : Map.of());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            if (!(value instanceof Map<?, ?> map)) {
                return null;
            }
            value = map.get(key);
        }
        return value;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> map ? new ConfigurationSection(map) : null;
    }

    /** The keys of this section (the stand-in gives the top level only). */
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        values.keySet().forEach(key -> keys.add(String.valueOf(key)));
        return keys;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number number ? number.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number number ? number.doubleValue() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            // Every element is turned into text here, nulls, maps and lists included, whereas
            // Bukkit keeps only strings and primitive wrappers.
            values.forEach(value -> list.add(String.valueOf(value)));
        }
        return list;
    }
}
