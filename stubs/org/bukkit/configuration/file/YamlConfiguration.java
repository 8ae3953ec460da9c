// Stand-in for the server API (stubs/).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private YamlConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Empty when the file can't be read. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration(new LinkedHashMap<>());
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        return new YamlConfiguration(withStringKeys(new Yaml().load(reader)));
    }

    private static Map<String, Object> withStringKeys(Object loaded) {
        Map<String, Object> map = new LinkedHashMap<>();
        if (loaded instanceof Map<?, ?> section) {
            section.forEach((key, value) -> map.put(String.valueOf(key), value instanceof Map ? withStringKeys(value) : value));
        }
        return map;
    }

    @Override
    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        // Creates no missing parent folders, unlike Bukkit's save, so a missing data folder throws
        // here.
        Files.writeString(file.toPath(), new Yaml(options).dump(map));
    }
}
