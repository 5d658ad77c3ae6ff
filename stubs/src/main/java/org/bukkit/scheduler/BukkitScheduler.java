// Stand-in for the Bukkit API of a Minecraft server: repeating tasks, run by tick() on the server's
// main thread until cancelled.
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static final class Task {
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Runnable runnable, long due, long period) {
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private int nextId = 1;
    private long currentTick;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        tasks.put(nextId, new Task(runnable, currentTick + delay, period));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    /** One tick of the server: runs each task that is due. */
    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (task.due <= currentTick && tasks.containsValue(task)) {
                task.due += task.period;
                task.runnable.run();
            }
        }
    }
}
