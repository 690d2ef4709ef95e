// Stand-in for the Bukkit API, not the real one: the particles the plugins name.
package org.bukkit;

public enum Particle {
    SOUL_FIRE_FLAME
}
