// Stand-in for the Bukkit API, not the real one: a scheduled task of a plugin.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitTask {

    private final JavaPlugin owner;
    private final Runnable runnable;
    private final long period;
    private long nextTick;
    private boolean cancelled;

    /** Host side: a period of 0 or less runs the task once. */
    public BukkitTask(JavaPlugin owner, Runnable runnable, long firstTick, long period) {
        this.owner = owner;
        this.runnable = runnable;
        this.nextTick = firstTick;
        this.period = period;
    }

    public void cancel() {
        cancelled = true;
    }

    /** Host side. */
    public boolean isCancelled() {
        return cancelled;
    }

    /** Host side. */
    public JavaPlugin getOwner() {
        return owner;
    }

    /** Host side: runs the task when it is due at this tick. */
    public void runIfDue(long tick) {
        if (cancelled || tick < nextTick) {
            return;
        }
        if (period > 0) {
            nextTick += period;
        } else {
            cancelled = true;
        }
        runnable.run();
    }
}
