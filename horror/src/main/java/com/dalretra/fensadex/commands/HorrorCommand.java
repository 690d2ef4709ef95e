/*
 * Handles /horror. One permission, fensadex.admin, gates every subcommand, and it is checked
 * before the arguments are read. start and stop share a handler: it resolves the target world,
 * then refuses a start if a night is already running and a stop if none is. status lists each
 * loaded world with an active night. reload hands off to the plugin. The night manager is fetched
 * from the plugin at each use, because a reload replaces it. start does not consult enabled-worlds
 * or the time of day.
 */
package com.dalretra.fensadex.commands;

import com.dalretra.fensadex.FensaDex;
import com.dalretra.fensadex.managers.HorrorNightManager;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /horror: starts, stops, lists and reloads horror nights by hand.
 */
public class HorrorCommand implements CommandExecutor {

    private final FensaDex plugin;

    public HorrorCommand(FensaDex plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command,
                             String label, String[] args) {
        if (!sender.hasPermission("fensadex.admin")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // No arguments becomes "", which lands in the usage reply. Only the subcommand is
        // lowercased; a world name is used as typed.
        String subCommand = args.length == 0 ? "" : args[0].toLowerCase();

        switch (subCommand) {
            case "start":
            case "stop":
                // Both names fall through to one handler, which branches on the subCommand it is
                // passed.
                return handleStartStop(sender, subCommand, args);

            case "status":
                return handleStatus(sender);

            case "reload":
                // Ends every running night, because the manager is replaced.
                plugin.reloadPluginConfig();
                sender.sendMessage(ChatColor.GREEN + "Configuration reloaded!");
                return true;

            default:
                sender.sendMessage(ChatColor.RED + "Usage: /horror <start|stop|status|reload> [world]");
                return true;
        }
    }

    private boolean handleStartStop(CommandSender sender, String subCommand, String[] args) {
        World world;

        // Without a world argument, a player targets their own world; the console must name one.
        if (args.length < 2) {
            if (!(sender instanceof Player)) {
                sender.sendMessage(ChatColor.RED + "Usage: /horror " + subCommand + " <world>");
                return true;
            }
            world = ((Player) sender).getWorld();
        } else {
            // Returns null when no loaded world has this name.
            world = plugin.getServer().getWorld(args[1]);
            if (world == null) {
                sender.sendMessage(ChatColor.RED + "World '" + args[1] + "' not found.");
                return true;
            }
        }

        // The manager is read on every call, because reloadPluginConfig replaces it.
        HorrorNightManager manager = plugin.getHorrorNightManager();
        // Read once, so the start and stop branches test the same state.
        boolean active = manager.isHorrorNightActive(world);

        if (subCommand.equals("start")) {
            // startHorrorNight does not check, and a second call would start a second mob spawner.
            if (active) {
                sender.sendMessage(ChatColor.RED + "A horror night is already active in world '" + world.getName() + "'.");
                return true;
            }
            manager.startHorrorNight(world);
            sender.sendMessage(ChatColor.GREEN + "Horror night started in world '" + world.getName() + "'!");
        } else {
            if (!active) {
                sender.sendMessage(ChatColor.RED + "No horror night is active in world '" + world.getName() + "'.");
                return true;
            }
            // Reached only when a night is active.
            manager.forceStopHorrorNight(world);
            sender.sendMessage(ChatColor.GREEN + "Horror night stopped in world '" + world.getName() + "'!");
        }
        return true;
    }

    /**
     * Needs no permission beyond the top-level check. It sends a heading, then one line per world
     * with an active night, or "None".
     */
    private boolean handleStatus(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Horror Nights Status ===");

        boolean hasActive = false;
        for (World world : plugin.getServer().getWorlds()) {
            if (plugin.getHorrorNightManager().isHorrorNightActive(world)) {
                sender.sendMessage(ChatColor.WHITE + "  - " + world.getName());
                hasActive = true;
            }
        }

        if (!hasActive) {
            sender.sendMessage(ChatColor.GRAY + "  None");
        }
        return true;
    }
}
