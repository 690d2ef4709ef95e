// Stand-in for the Bukkit API, not the real one: anything that lives in a world.
package org.bukkit.entity;

public abstract class Entity {
}
