/*
 * Runs as the Bukkit plugin entry point: enabling saves the default config, builds a
 * HorrorNightManager, registers the horror command executor and starts the manager's timers, while
 * disabling stops them. reloadPluginConfig rereads the config and swaps in a freshly started
 * manager, so nights running at reload time are ended rather than carried over. The static
 * instance is what getInstance returns to other code.
 */
package com.dalretra.fensadex;

import com.dalretra.fensadex.commands.HorrorCommand;
import com.dalretra.fensadex.managers.HorrorNightManager;

import org.bukkit.plugin.java.JavaPlugin;

public class FensaDex extends JavaPlugin {

    private HorrorNightManager horrorNightManager;
    private static FensaDex instance;

    @Override
    public void onEnable() {
        // Assigned before the rest of enabling, so getInstance already returns this plugin while
        // the manager and command are being created.
        instance = this;

        // Save default config
        saveDefaultConfig();

        // Initialize manager
        horrorNightManager = new HorrorNightManager(this);

        // Register command
        getCommand("horror").setExecutor(new HorrorCommand(this));

        // Start the night checker
        horrorNightManager.start();

        getLogger().info("FensaDex has been enabled!");
        // The value is a percentage on a 0–100 scale, the same scale tryStartHorrorNight compares
        // its roll against.
        getLogger().info("Horror night chance: " + getConfig().getDouble("horror-night-chance") + "%");
    }

    @Override
    public void onDisable() {
        if (horrorNightManager != null) {
            horrorNightManager.stop();
        }
        getLogger().info("FensaDex has been disabled!");
    }

    public HorrorNightManager getHorrorNightManager() {
        return horrorNightManager;
    }

    public static FensaDex getInstance() {
        return instance;
    }

    public void reloadPluginConfig() {
        reloadConfig();
        if (horrorNightManager != null) {
            horrorNightManager.stop();
            // stop has already cancelled both timers and ended active nights, and the replacement
            // starts with empty maps.
            horrorNightManager = new HorrorNightManager(this);
            horrorNightManager.start();
        }
        getLogger().info("Configuration reloaded!");
    }
}
