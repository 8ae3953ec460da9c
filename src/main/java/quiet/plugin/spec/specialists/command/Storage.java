/*
 * Loads one YAML file of the plugin's data folder and writes it back on demand. The constructor
 * copies the bundled file of that name if it is not on disk yet, then loads it. If neither
 * existed, it saves an empty file. save only prints write errors and does not pass them on.
 */
package quiet.plugin.spec.specialists.command;

import java.io.File;
import java.io.IOException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

import quiet.plugin.spec.specialists.Specialists;

public class Storage {
    private final File file;
    private final FileConfiguration config;

    public Storage(String name) {
        Specialists plugin = Specialists.getInstance();
        file = new File(plugin.getDataFolder(), name);
        if (!file.exists() && plugin.getResource(name) != null) {
            plugin.saveResource(name, false);
        }
        config = YamlConfiguration.loadConfiguration(file);
        if (!file.exists()) {
            save();
        }
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
