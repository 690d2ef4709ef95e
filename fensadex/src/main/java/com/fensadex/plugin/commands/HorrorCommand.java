/*
 * Routes /fensadex subcommands to handlers that check a per-subcommand permission, work out a
 * target world where one is needed, and then call the plugin's HorrorManager to force-start, stop
 * or list horror nights, or reload the config. It also tab-completes subcommand names and, for
 * start and stop, world names. Start and stop find the world the same way: a named world argument
 * wins, a player sender otherwise gets their current world, and a console sender gets a usage
 * message. Every path answers the sender with a colored message and returns true, so the server
 * never adds its own usage line.
 */
package com.fensadex.plugin.commands;

import com.fensadex.plugin.FensaDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.bukkit.ChatColor;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Command handler for FensaDex
 */
public class HorrorCommand implements CommandExecutor, TabCompleter {

    /**
     * Supplies config, server and HorrorManager; config is read on each command, so values changed
     * by reload apply to the next call.
     */
    private final FensaDex plugin;

    public HorrorCommand(FensaDex plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, 
                             String label, String[] args) {
        
        // A bare /fensadex shows the help list rather than an error.
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        // Lowercasing lets "/fensadex STOP" reach the "stop" case; any other word falls to the
        // default reply.
        String subCommand = args[0].toLowerCase();

        switch (subCommand) {
            case "start":
                return handleStart(sender, args);
                
            case "stop":
                return handleStop(sender, args);
                
            case "status":
                return handleStatus(sender, args);
                
            case "reload":
                return handleReload(sender);
                
            case "help":
                sendHelp(sender);
                return true;
                
            default:
                sender.sendMessage(ChatColor.RED + "Unknown subcommand. Use /fensadex help for help.");
                return true;
        }
    }

    private boolean handleStart(CommandSender sender, String[] args) {
        if (!sender.hasPermission("fensadex.admin.start")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        World world;
        
        // Without a world argument only a player can target a world, their own; the console must
        // name one.
        if (args.length < 2) {
            if (sender instanceof Player) {
                world = ((Player) sender).getWorld();
            } else {
                sender.sendMessage(ChatColor.RED + "Usage: /fensadex start <world>");
                return true;
            }
        } else {
            world = plugin.getServer().getWorld(args[1]);
            if (world == null) {
                sender.sendMessage(ChatColor.RED + "World '" + args[1] + "' not found.");
                return true;
            }
        }

        // Check if world is enabled
        List<String> enabledWorlds = plugin.getConfig().getStringList("enabled-worlds");
        // contains compares exact strings, so a config entry "World" does not enable a world named
        // "world".
        if (!enabledWorlds.contains(world.getName())) {
            sender.sendMessage(ChatColor.RED + "Horror nights are not enabled in world '" + world.getName() + "'.");
            sender.sendMessage(ChatColor.YELLOW + "Add it to the config to enable.");
            return true;
        }

        // Replaces any running night and skips the chance roll. Outside world time 13000–23000 the
        // world is set to 13000 first.
        plugin.getHorrorManager().forceStartHorrorNight(world);
        sender.sendMessage(ChatColor.GREEN + "Horror night started in world '" + world.getName() + "'!");
        
        return true;
    }

    private boolean handleStop(CommandSender sender, String[] args) {
        if (!sender.hasPermission("fensadex.admin.stop")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        World world;
        
        if (args.length < 2) {
            if (sender instanceof Player) {
                world = ((Player) sender).getWorld();
            } else {
                sender.sendMessage(ChatColor.RED + "Usage: /fensadex stop <world>");
                return true;
            }
        } else {
            world = plugin.getServer().getWorld(args[1]);
            if (world == null) {
                sender.sendMessage(ChatColor.RED + "World '" + args[1] + "' not found.");
                return true;
            }
        }

        // Checked first so the sender gets a distinct reply; stopHorrorNight itself sends players
        // the end message and clears the storm.
        if (!plugin.getHorrorManager().isHorrorNightActive(world)) {
            sender.sendMessage(ChatColor.YELLOW + "No horror night is active in world '" + world.getName() + "'.");
            return true;
        }

        plugin.getHorrorManager().stopHorrorNight(world);
        sender.sendMessage(ChatColor.GREEN + "Horror night stopped in world '" + world.getName() + "'!");
        
        return true;
    }

    private boolean handleStatus(CommandSender sender, String[] args) {
        if (!sender.hasPermission("fensadex.admin.status")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        sender.sendMessage(ChatColor.GOLD + "=== Horror Nights Status ===");
        
        List<String> enabledWorlds = plugin.getConfig().getStringList("enabled-worlds");
        sender.sendMessage(ChatColor.YELLOW + "Enabled worlds: " + ChatColor.WHITE + String.join(", ", enabledWorlds));
        
        // Uses the same key and 10.0 default as the manager's roll, so the shown chance is the one
        // actually rolled against.
        double chance = plugin.getConfig().getDouble("horror-night-chance", 10.0);
        sender.sendMessage(ChatColor.YELLOW + "Horror night chance: " + ChatColor.WHITE + chance + "%");
        
        sender.sendMessage(ChatColor.YELLOW + "Active horror nights:");
        
        // Set once any world prints, so "None" appears only when no loaded world has an active
        // night.
        boolean hasActive = false;
        // Scans every loaded world rather than enabled-worlds, so a night started before its world
        // was removed from the config by reload still shows here.
        for (World world : plugin.getServer().getWorlds()) {
            if (plugin.getHorrorManager().isHorrorNightActive(world)) {
                sender.sendMessage(ChatColor.WHITE + "  - " + world.getName());
                hasActive = true;
            }
        }
        
        if (!hasActive) {
            sender.sendMessage(ChatColor.GRAY + "  None");
        }
        
        return true;
    }

    private boolean handleReload(CommandSender sender) {
        if (!sender.hasPermission("fensadex.admin.reload")) {
            sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
            return true;
        }

        // Only the config is reloaded; running nights keep their tasks, but each effect run reads
        // settings afresh and picks up the new values.
        plugin.reloadConfig();
        sender.sendMessage(ChatColor.GREEN + "Configuration reloaded successfully!");
        
        return true;
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "=== Horror Nights Commands ===");
        sender.sendMessage(ChatColor.YELLOW + "/fensadex start [world]" + ChatColor.WHITE + " - Start a horror night");
        sender.sendMessage(ChatColor.YELLOW + "/fensadex stop [world]" + ChatColor.WHITE + " - Stop a horror night");
        sender.sendMessage(ChatColor.YELLOW + "/fensadex status" + ChatColor.WHITE + " - View plugin status");
        sender.sendMessage(ChatColor.YELLOW + "/fensadex reload" + ChatColor.WHITE + " - Reload configuration");
        sender.sendMessage(ChatColor.YELLOW + "/fensadex help" + ChatColor.WHITE + " - Show this help");
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, 
                                      String alias, String[] args) {
        // Returned empty for a third or later argument, and for a second argument after status,
        // reload, help or an unknown word, so nothing is suggested there.
        List<String> completions = new ArrayList<>();

        if (args.length == 1) {
            // Prefix match ignores case: typing "ST" offers start, stop and status; an empty first
            // argument offers all five.
            List<String> subcommands = Arrays.asList("start", "stop", "status", "reload", "help");
            return subcommands.stream()
                    .filter(s -> s.toLowerCase().startsWith(args[0].toLowerCase()))
                    .collect(Collectors.toList());
        }

        if (args.length == 2) {
            String subcommand = args[0].toLowerCase();
            if (subcommand.equals("start") || subcommand.equals("stop")) {
                // Offers names of all loaded worlds, not only enabled ones, filtered by
                // case-insensitive prefix; "w" would match "world" and "world_nether".
                return plugin.getServer().getWorlds().stream()
                        .map(World::getName)
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .collect(Collectors.toList());
            }
        }

        return completions;
    }
}
