// Stand-in for the server API (stubs/).
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;

public abstract class FileConfiguration extends ConfigurationSection {
    private FileConfiguration defaults;

    protected FileConfiguration(Map<String, Object> map) {
        super(map);
    }

    /** Where a path is missing, the value of the defaults. */
    @Override
    public Object get(String path) {
        Object value = super.get(path);
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public void setDefaults(FileConfiguration defaults) {
        this.defaults = defaults;
    }

    public abstract void save(File file) throws IOException;
}
