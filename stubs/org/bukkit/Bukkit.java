// Stand-in for the server API (stubs/).
package org.bukkit;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /** Set by the host: the online players by name, the plugin manager and the scheduler. */
    public static final Map<String, Player> players = new LinkedHashMap<>();
    public static PluginManager pluginManager;
    public static BukkitScheduler scheduler;

    public static Player getPlayer(String name) {
        return players.get(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    public static PluginManager getPluginManager() {
        return pluginManager;
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}
