// Stand-in for a Minecraft server's console, not a real server: loads plugin jars, ticks, takes console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer {

    public final Server server = new Server();
    public final Map<String, Player> players = new HashMap<>();
    /** What the console has been told, for the tests. */
    public final List<String> replies = new ArrayList<>();
    /** The console has every permission. */
    public final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            replies.add(message);
            System.out.println(ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private final List<JavaPlugin> plugins = new ArrayList<>();

    public ConsoleServer() {
        server.createWorld("world");
    }

    /** Loads the plugin whose plugin.yml the class loader holds, with its data folder in the given folder. */
    public JavaPlugin load(ClassLoader loader, File folder) throws Exception {
        JavaPlugin plugin = server.getPluginManager().loadPlugin(loader, folder);
        plugins.add(plugin);
        return plugin;
    }

    public void enable() {
        plugins.forEach(server.getPluginManager()::enablePlugin);
    }

    public void disable() {
        plugins.forEach(server.getPluginManager()::disablePlugin);
    }

    /** Runs one console line; false for stop. */
    public boolean handle(String line) {
        if (line.endsWith("\t")) {
            System.out.println("Completions: " + String.join(", ", server.tabComplete(console, line.substring(0, line.length() - 1))));
            return true;
        }
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "time" -> time(words[1], Long.parseLong(words[2]));
            case "tick" -> {
                if (!words[1].equals("sprint")) {
                    throw new IllegalArgumentException("Usage: tick sprint N");
                }
                server.tick(Integer.parseInt(words[2]));
            }
            case "join" -> players.put(words[1], server.getWorld("world").join(words[1]));
            case "op" -> player(words[1]).setOp(true);
            case "as" -> server.dispatchCommand(player(words[1]), line.trim().split(" +", 3)[2]);
            case "entities" -> {
                for (World world : server.getWorlds()) {
                    for (LivingEntity entity : world.entities) {
                        System.out.println(world.getName() + ": " + ChatColor.stripColor(entity.toString()));
                    }
                }
            }
            case "" -> { }
            default -> server.dispatchCommand(console, line);
        }
        return true;
    }

    /** Fires TimeSkipEvent (reason COMMAND) and then sets or adds to the time of day of every world. */
    private void time(String action, long value) {
        if (!action.equals("set") && !action.equals("add")) {
            throw new IllegalArgumentException("Usage: time set N or time add N");
        }
        for (World world : server.getWorlds()) {
            server.getPluginManager().callEvent(new TimeSkipEvent(world, TimeSkipEvent.SkipReason.COMMAND));
            // The new time is set even if a listener cancelled the TimeSkipEvent, unlike
            // CraftBukkit, where a cancelled event leaves that world's time unchanged.
            world.setTime(action.equals("add") ? world.getTime() + value : value);
        }
    }

    private Player player(String name) {
        Player player = players.get(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    /** Takes plugin jars; their data folders go beside them, named after each plugin. */
    public static void main(String[] args) throws Exception {
        ConsoleServer host = new ConsoleServer();
        for (String jar : args) {
            File file = new File(jar).getAbsoluteFile();
            URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, ConsoleServer.class.getClassLoader());
            host.load(loader, file.getParentFile());
        }
        host.enable();
        ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor();
        ticker.scheduleAtFixedRate(() -> {
            synchronized (host) {
                host.server.tick(1);
            }
        }, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            synchronized (host) {
                try {
                    if (!host.handle(line)) {
                        break;
                    }
                } catch (RuntimeException e) {
                    System.out.println("Cannot run '" + line.trim() + "': " + e.getMessage());
                }
            }
        }
        synchronized (host) {
            ticker.shutdownNow();
            host.disable();
        }
        System.exit(0);
    }
}
