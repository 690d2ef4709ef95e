// Stand-in for the Bukkit API, not the real one: the materials the plugins name, and the ground.
package org.bukkit;

public enum Material {
    AIR(false), WATER(false), LAVA(false), IRON_HELMET(false), IRON_CHESTPLATE(false), GRASS_BLOCK(true);

    private final boolean solid;

    Material(boolean solid) {
        this.solid = solid;
    }

    public boolean isSolid() {
        return solid;
    }
}
