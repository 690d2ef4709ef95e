// Stand-in for the Bukkit API, not the real one: the mobs the plugins and their config.yml files name.
package org.bukkit.entity;

public enum EntityType {
    ZOMBIE(20), SKELETON(20), SPIDER(16);

    /** Host side: the health a new mob of this type has. */
    public final double maxHealth;

    EntityType(double maxHealth) {
        this.maxHealth = maxHealth;
    }
}
