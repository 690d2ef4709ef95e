// Stand-in for the Bukkit API, not the real one: fired before a world's time is changed by a jump.
package org.bukkit.event.world;

import org.bukkit.World;

public class TimeSkipEvent {

    public enum SkipReason {
        COMMAND, NIGHT_SKIP
    }

    private final World world;
    private final SkipReason skipReason;

    public TimeSkipEvent(World world, SkipReason skipReason) {
        this.world = world;
        this.skipReason = skipReason;
    }

    public World getWorld() {
        return world;
    }

    public SkipReason getSkipReason() {
        return skipReason;
    }
}
