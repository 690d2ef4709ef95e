// Stand-in for the Bukkit API, not the real one: the effects the plugins and their config.yml files name.
package org.bukkit.potion;

public enum PotionEffectType {
    SPEED, STRENGTH, DARKNESS, BLINDNESS, CONFUSION;

    /** Null for an unknown name. */
    public static PotionEffectType getByName(String name) {
        for (PotionEffectType type : values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return null;
    }
}
