// Stand-in for the Bukkit API, not the real one: a mob or a player, with health, looks and effects.
package org.bukkit.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class LivingEntity extends Entity {

    /** Host side: the state that the console's entities line and the tests read. */
    public final EntityType type;
    public final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    public String customName;
    public boolean glowing;
    public boolean invisible;
    private final Location location;
    private final EntityEquipment equipment = new EntityEquipment();
    private double maxHealth;
    private double health;

    public LivingEntity(EntityType type, Location location, double maxHealth) {
        this.type = type;
        this.location = location;
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public double getMaxHealth() {
        return maxHealth;
    }

    /** Host side. */
    public double getHealth() {
        return health;
    }

    public void setMaxHealth(double maxHealth) {
        this.maxHealth = maxHealth;
        health = Math.min(health, maxHealth);
    }

    /** 0 kills the mob, which leaves its world. */
    public void setHealth(double health) {
        if (health < 0 || health > maxHealth) {
            throw new IllegalArgumentException("Health must be between 0 and " + maxHealth + ", but was " + health);
        }
        this.health = health;
        if (health == 0) {
            // In Bukkit a mob at 0 health dies with its death handling and stays in the world for
            // a moment; this stub drops it from the list at once.
            location.getWorld().entities.remove(this);
        }
    }

    public boolean isDead() {
        return health <= 0;
    }

    public boolean isValid() {
        return !isDead();
    }

    public Location getLocation() {
        return location.clone();
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public void addPotionEffect(PotionEffect effect) {
        effects.put(effect.getType(), effect);
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    public void setCustomName(String name) {
        this.customName = name;
    }

    /**
     * This stub ignores the flag; in Bukkit it decides whether the custom name shows above the
     * mob.
     */
    public void setCustomNameVisible(boolean visible) {
    }

    public void setGlowing(boolean glowing) {
        this.glowing = glowing;
    }

    @Override
    public String toString() {
        return type + " at " + location + " health " + health + "/" + maxHealth + " name " + customName
                + " glowing " + glowing + " invisible " + invisible + " effects " + effects.values() + " " + equipment;
    }
}
