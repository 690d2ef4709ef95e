// Stand-in for the Bukkit API, not the real one: the sounds the plugins and their config.yml files name.
package org.bukkit;

public enum Sound {
    ENTITY_ENDER_DRAGON_GROWL, ENTITY_PLAYER_LEVELUP, ENTITY_WITHER_SPAWN,
    ENTITY_WOLF_HOWL, ENTITY_WITCH_AMBIENT, ENTITY_GHAST_SCREAM, AMBIENT_CAVE
}
