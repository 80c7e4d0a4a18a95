package net.beltaza.commands.lib.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A yaml file in the plugin's data folder, with the copy shipped in the jar behind it: a missing
 * file is written from the shipped copy, and a file that does not parse leaves the shipped copy in
 * effect.
 */
public final class ConfigFile {

    private static final Map<List<Object>, ConfigFile> SHARED = new ConcurrentHashMap<>();

    private final JavaPlugin plugin;
    private final String name;
    private final File file;
    private volatile YamlConfiguration yaml = new YamlConfiguration();

    public ConfigFile(JavaPlugin plugin, String name) {
        this.plugin = plugin;
        this.name = name;
        this.file = new File(plugin.getDataFolder(), name);
    }

    /** One instance per plugin and file name, so every load reuses it. */
    public static ConfigFile shared(JavaPlugin plugin, String name) {
        return SHARED.computeIfAbsent(List.of(plugin, name), key -> new ConfigFile(plugin, name));
    }

    /**
     * Reads the file from disk.
     *
     * @param fillMissing whether keys the file lacks are taken from the shipped copy
     * @return this
     */
    public ConfigFile load(boolean fillMissing) {
        if (!file.isFile()) plugin.saveResource(name, false);
        YamlConfiguration loaded = new YamlConfiguration();
        try {
            loaded.load(file);
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().severe("Could not read " + realPath() + ": " + e.getMessage());
            yaml = shipped();
            return this;
        }
        if (fillMissing) {
            YamlConfiguration shipped = shipped();
            for (String key : shipped.getKeys(true)) {
                if (!loaded.contains(key)) loaded.set(key, shipped.get(key));
            }
        }
        yaml = loaded;
        return this;
    }

    private YamlConfiguration shipped() {
        try (InputStream in = plugin.getResource(name)) {
            return in == null ? new YamlConfiguration()
                    : YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    /** What was loaded last - the shipped copy while the file does not parse. */
    public YamlConfiguration yaml() {
        return yaml;
    }

    public File file() {
        return file;
    }

    /** The file on disk, as the admin finds it. */
    public String realPath() {
        return file.getPath();
    }
}
