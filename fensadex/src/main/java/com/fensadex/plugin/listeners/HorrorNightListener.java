package com.fensadex.plugin.listeners;

import com.fensadex.plugin.FensaDex;

import org.bukkit.World;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Listens for time changes to trigger horror nights
 */
public class HorrorNightListener implements Listener {

    private final FensaDex plugin;

    /**
     * The check timer starts when this listener is constructed, not when it is registered; each
     * new instance adds one more timer.
     */
    public HorrorNightListener(FensaDex plugin) {
        this.plugin = plugin;
        
        // Start periodic check task (every 5 minutes = 6000 ticks)
        new BukkitRunnable() {
            @Override
            public void run() {
                checkAllWorlds();
            }
        }.runTaskTimer(plugin, 100L, 6000L); // Start after 5 seconds, repeat every 5 minutes
    }

    /**
     * Check if it's time for horror night to start
     */
    @EventHandler
    public void onTimeSkip(TimeSkipEvent event) {
        // A sleep skip jumps to morning, so there is no night left to check.
        if (event.getSkipReason() == TimeSkipEvent.SkipReason.NIGHT_SKIP) {
            return; // Don't trigger when the night is skipped by sleeping
        }

        World world = event.getWorld();
        
        // TimeSkipEvent fires before the time changes, so the check waits 20 ticks (1 second) in
        // order to read the new time.
        new BukkitRunnable() {
            @Override
            public void run() {
                checkWorld(world);
            }
        }.runTaskLater(plugin, 20L); // Check after 1 second delay
    }

    /**
     * Check all worlds for horror night conditions
     */
    private void checkAllWorlds() {
        for (World world : plugin.getServer().getWorlds()) {
            checkWorld(world);
        }
    }

    /**
     * Check a specific world for horror night conditions
     */
    private void checkWorld(World world) {
        // The bounds 13000–23000 are inclusive and must stay the same as the ones in
        // HorrorManager.
        long time = world.getTime();
        
        // Only check during night time (13000 to 23000 ticks)
        if (time >= 13000 && time <= 23000) {
            plugin.getHorrorManager().checkForHorrorNight(world);
        }
    }
}
