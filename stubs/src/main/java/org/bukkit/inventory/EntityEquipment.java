// Stand-in for the Bukkit API, not the real one: the armour a mob wears.
package org.bukkit.inventory;

public class EntityEquipment {

    private ItemStack helmet;
    private ItemStack chestplate;

    public void setHelmet(ItemStack helmet) {
        this.helmet = helmet;
    }

    public void setChestplate(ItemStack chestplate) {
        this.chestplate = chestplate;
    }

    @Override
    public String toString() {
        return "helmet " + helmet + " chestplate " + chestplate;
    }
}
