// Stand-in for the Bukkit API, not the real one: a config.yml read with SnakeYAML, with dotted paths.
package org.bukkit.configuration.file;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.Yaml;

public class FileConfiguration extends ConfigurationSection {

    private final FileConfiguration defaults;

    /** Host side: a value missing here is looked up in the defaults, which may be null. */
    public FileConfiguration(InputStream yaml, FileConfiguration defaults) {
        super(read(yaml));
        this.defaults = defaults;
    }

    /** An absent or empty file reads as no values. */
    private static Map<?, ?> read(InputStream yaml) {
        Object data = yaml == null ? null : new Yaml().load(yaml);
        return data instanceof Map<?, ?> map ? map : Map.of();
    }

    private Object get(String path) {
        Object value = values;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        // A missing value falls to the defaults even when the caller passes its own default; in
        // Bukkit an explicit default wins over the configuration's defaults.
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null ? def : value.toString();
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                // Bukkit keeps only strings and primitive wrappers from the list; this stub turns
                // every element, even a map or null, into text.
                list.add(String.valueOf(value));
            }
        }
        return list;
    }

    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public int getInt(String path) {
        return getInt(path, 0);
    }

    public int getInt(String path, int def) {
        return get(path) instanceof Number value ? value.intValue() : def;
    }

    public long getLong(String path, long def) {
        return get(path) instanceof Number value ? value.longValue() : def;
    }

    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof Map<?, ?> section ? new ConfigurationSection(section) : null;
    }
}
