// Stand-in for the game server's plug-in API (stubs/, never packed into the plug-in's jar): only what the plug-in calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML configuration read with dotted paths ("performance.tps-weight"), with defaults behind its values.
 */
public class FileConfiguration {

    private final FileConfigurationOptions options = new FileConfigurationOptions();
    private final Map<String, Object> defaults = new LinkedHashMap<>();
    private Map<String, Object> values = new LinkedHashMap<>();

    /** Reads the file's values, when the file exists. */
    public void load(File file) throws IOException {
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Map<String, Object> loaded = yaml().load(reader);
                values = loaded != null ? loaded : new LinkedHashMap<>();
            }
        }
    }

    /** Adds the keys of a YAML document as defaults. */
    public void addDefaults(InputStream yamlDocument) {
        merge(defaults, yaml().load(yamlDocument));
    }

    /** Writes the values as YAML; with copyDefaults, the missing defaults are written too. */
    public void save(File file) throws IOException {
        if (options.copyDefaults) {
            merge(values, defaults);
        }
        Files.writeString(file.toPath(), yaml().dump(values));
    }

    /** Returns how this configuration is saved. */
    public FileConfigurationOptions options() {
        return options;
    }

    /** Sets the default of a dotted path. */
    @SuppressWarnings("unchecked")
    public void addDefault(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> node = defaults;
        for (int i = 0; i < keys.length - 1; i++) {
            node = (Map<String, Object>) node.computeIfAbsent(keys[i], key -> new LinkedHashMap<>());
        }
        node.put(keys[keys.length - 1], value);
    }

    /** Returns the whole number at the path, or the fallback when there is none. */
    public int getInt(String path, int fallback) {
        return get(path) instanceof Number number ? number.intValue() : fallback;
    }

    /** Returns the number at the path, or the fallback when there is none. */
    public double getDouble(String path, double fallback) {
        return get(path) instanceof Number number ? number.doubleValue() : fallback;
    }

    /** Returns the boolean at the path, or the fallback when there is none. */
    public boolean getBoolean(String path, boolean fallback) {
        return get(path) instanceof Boolean bool ? bool : fallback;
    }

    private Object get(String path) {
        Object value = find(values, path);
        return value != null ? value : find(defaults, path);
    }

    private static Object find(Object node, String path) {
        for (String key : path.split("\\.")) {
            node = node instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        from.forEach((key, value) -> {
            if (value instanceof Map && into.get(key) instanceof Map) {
                merge((Map<String, Object>) into.get(key), (Map<String, Object>) value);
            } else {
                into.putIfAbsent(key, value);
            }
        });
    }

    private static Yaml yaml() {
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(dumperOptions);
    }
}
