// Stand-in for the Bukkit API, not the real one: a skeleton.
package org.bukkit.entity;

import org.bukkit.Location;

public class Skeleton extends LivingEntity {

    public Skeleton(Location location) {
        super(EntityType.SKELETON, location, EntityType.SKELETON.maxHealth);
    }
}
