// Stand-in for the Bukkit API, not the real one: loads plugins through their plugin.yml and hands them events.
package org.bukkit.plugin;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {

    private final Server server;
    private final Map<Listener, JavaPlugin> listeners = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.put(listener, plugin);
    }

    /**
     * Host side: makes the plugin named by the plugin.yml that the class loader holds, with its
     * data folder in the given folder, and registers its commands.
     */
    public JavaPlugin loadPlugin(ClassLoader loader, File folder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) {
                throw new IllegalArgumentException("No plugin.yml found");
            }
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(server, name, new File(folder, name), loader);
        if (description.get("commands") instanceof Map<?, ?> declared) {
            declared.forEach((label, info) -> commands.put(label.toString(), new PluginCommand(
                    info instanceof Map<?, ?> map && map.get("usage") != null ? map.get("usage").toString() : null)));
        }
        return plugin;
    }

    /** Host side: null when no plugin declares that command. */
    public PluginCommand getCommand(String label) {
        return commands.get(label.toLowerCase());
    }

    /** Host side. */
    public void enablePlugin(JavaPlugin plugin) {
        plugin.onEnable();
    }

    /** Host side: the plugin's tasks end and its listeners hear no more events. */
    public void disablePlugin(JavaPlugin plugin) {
        plugin.onDisable();
        server.cancelTasks(plugin);
        listeners.values().removeIf(owner -> owner == plugin);
    }

    /** Host side: hands the event to every @EventHandler method that takes it. */
    public void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners.keySet())) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (IllegalAccessException | InvocationTargetException e) {
                        throw new IllegalStateException("Could not pass " + event + " to " + listener, e);
                    }
                }
            }
        }
    }
}
