// Stand-in for the server API (stubs/).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    /** Set by the host before it creates the plugin: its plugin.yml and its data folder. */
    public static Map<String, Object> loadingDescription;
    public static File loadingDataFolder;

    private final Map<String, Object> description = loadingDescription;
    private final File dataFolder = loadingDataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public InputStream getResource(String name) {
        return getClass().getClassLoader().getResourceAsStream(name);
    }

    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        if (replace || !file.exists()) {
            try (InputStream in = getResource(name)) {
                // Bukkit's saveResource first creates missing folders; this copy needs the data
                // folder to exist.
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /** config.yml of the data folder, with the bundled one as its defaults. */
    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream bundled = getResource("config.yml");
        if (bundled != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(bundled, StandardCharsets.UTF_8)));
        }
    }

    /** The command of that name that plugin.yml declares, else null. */
    public PluginCommand getCommand(String name) {
        Map<?, ?> declared = (Map<?, ?>) description.get("commands");
        // Exact-case name match; Bukkit lowercases the name first.
        return declared != null && declared.containsKey(name) ? commands.computeIfAbsent(name, n -> new PluginCommand()) : null;
    }
}
