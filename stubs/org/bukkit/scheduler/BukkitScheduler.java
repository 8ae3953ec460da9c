// Stand-in for the server API (stubs/).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private long now;

    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) {
        tasks.add(Map.entry(now + delay, task));
        return tasks.size();
    }

    /** The host's clock: moves on by that many ticks and runs each task when it is due. */
    public void tick(long ticks) {
        for (long end = now + ticks; now < end; ) {
            now++;
            for (Map.Entry<Long, Runnable> task : new ArrayList<>(tasks)) {
                if (task.getKey() <= now) {
                    tasks.remove(task);
                    task.getValue().run();
                }
            }
        }
    }
}
