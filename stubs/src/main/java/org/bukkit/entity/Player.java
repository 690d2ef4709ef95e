// Stand-in for the Bukkit API, not the real one: a player, who prints what it goes through.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.potion.PotionEffect;

public class Player extends LivingEntity implements CommandSender {

    /** Host side: what the player has received, for the tests. */
    public final List<String> messages = new ArrayList<>();
    public final List<Sound> sounds = new ArrayList<>();
    private final String name;
    private boolean op;

    public Player(String name, Location location) {
        super(null, location, 20);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return getLocation().getWorld();
    }

    /** Host side: an operator has every permission. */
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        System.out.println(name + " receives: " + ChatColor.stripColor(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        System.out.println(name + " hears " + sound + " (volume " + volume + ", pitch " + pitch + ")");
    }

    @Override
    public void addPotionEffect(PotionEffect effect) {
        super.addPotionEffect(effect);
        System.out.println(name + " gets " + effect);
    }
}
