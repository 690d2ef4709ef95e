package com.fensadex.plugin;

import com.fensadex.plugin.commands.HorrorCommand;
import com.fensadex.plugin.listeners.HorrorNightListener;
import com.fensadex.plugin.managers.HorrorManager;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main plugin class for FensaDex - Scary night-time horror mode for Minecraft
 * 
 * @noinspection deprecation
 */
public class FensaDex extends JavaPlugin {

    /**
     * Set in onEnable, so it stays null until the plugin has been enabled.
     */
    private static FensaDex instance;
    private HorrorManager horrorManager;

    @Override
    public void onEnable() {
        // Assigned first so that anything created below can already reach the plugin through
        // getInstance.
        instance = this;

        // Save default config
        saveDefaultConfig();
        
        // Initialize managers
        this.horrorManager = new HorrorManager(this);
        
        // Register commands
        getCommand("fensadex").setExecutor(new HorrorCommand(this));
        
        // Register events
        getServer().getPluginManager().registerEvents(new HorrorNightListener(this), this);
        
        getLogger().info("FensaDex has been enabled!");
        getLogger().info("Prepare for terror...");
    }

    @Override
    public void onDisable() {
        // Stop all active horror events
        if (horrorManager != null) {
            // Cancels every effect task, sends the end message and clears the weather in each
            // active world.
            horrorManager.stopAllFensaDex();
        }
        
        getLogger().info("FensaDex has been disabled!");
    }

    /**
     * Get the plugin instance
     * @return The plugin instance
     */
    public static FensaDex getInstance() {
        return instance;
    }

    /**
     * Get the horror manager
     * @return The horror manager instance
     */
    public HorrorManager getHorrorManager() {
        return horrorManager;
    }
}
