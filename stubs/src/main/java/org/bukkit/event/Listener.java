// Stand-in for the Bukkit API, not the real one: marks a class that has event handlers.
package org.bukkit.event;

public interface Listener {
}
