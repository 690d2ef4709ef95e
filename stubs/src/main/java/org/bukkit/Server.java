// Stand-in for a Bukkit server, not the real one: its worlds, its scheduler, its commands.
package org.bukkit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public class Server {

    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final PluginManager pluginManager = new PluginManager(this);
    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    public Server() {
        Bukkit.server = this;
    }

    /** Null when no loaded world has this name. */
    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Host side. */
    public World createWorld(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    /** Host side: a delay of 0 still waits for the next tick. */
    public BukkitTask schedule(JavaPlugin plugin, Runnable runnable, long delay, long period) {
        BukkitTask task = new BukkitTask(plugin, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    /** Host side: ends every task of the plugin. */
    public void cancelTasks(JavaPlugin plugin) {
        for (BukkitTask task : tasks) {
            if (task.getOwner() == plugin) {
                task.cancel();
            }
        }
    }

    /**
     * Host side: runs the given number of ticks, each one running due tasks before the worlds move
     * on; a task that throws is reported and the others go on.
     */
    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            currentTick++;
            for (BukkitTask task : new ArrayList<>(tasks)) {
                try {
                    task.runIfDue(currentTick);
                } catch (RuntimeException e) {
                    System.out.println("A task of " + task.getOwner().getName() + " threw " + e);
                }
            }
            tasks.removeIf(BukkitTask::isCancelled);
            for (World world : worlds.values()) {
                world.tick();
            }
        }
    }

    /** Host side: runs a command line such as "fensadex start world". */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: " + words[0]);
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Host side: the completions of the last word of a partly typed command line. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.stripLeading().split(" ", -1);
        PluginCommand command = pluginManager.getCommand(words[0]);
        if (command == null || words.length < 2) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }
}
