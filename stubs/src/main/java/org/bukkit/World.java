// Stand-in for the Bukkit API, not the real one: a flat world with its time, weather, players and mobs.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;

public class World {

    /** The y of the top of the ground everywhere. */
    private static final int GROUND = 64;

    /** Host side: the mobs that are alive here, and how many particles were shown. */
    public final List<LivingEntity> entities = new ArrayList<>();
    public int particles;
    private final String name;
    private final List<Player> players = new ArrayList<>();
    private long time;
    private long gameTime;
    private boolean storm;
    private boolean thundering;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    /** Host side: sets the time of day. */
    public void setTime(long time) {
        this.time = Math.floorMod(time, 24000L);
    }

    public long getGameTime() {
        return gameTime;
    }

    /** Host side: one tick goes by. */
    void tick() {
        setTime(time + 1);
        gameTime++;
    }

    public List<Player> getPlayers() {
        return new ArrayList<>(players);
    }

    /** Host side: a player joins, standing on the ground at 0,0. */
    public Player join(String playerName) {
        Player player = new Player(playerName, new Location(this, 0, GROUND + 1, 0));
        players.add(player);
        System.out.println(playerName + " joined " + name);
        return player;
    }

    /** Host side. */
    public boolean hasStorm() {
        return storm;
    }

    public void setStorm(boolean storm) {
        if (this.storm != storm) {
            System.out.println(name + ": storm " + (storm ? "begins" : "ends"));
        }
        this.storm = storm;
    }

    /** Host side. */
    public boolean isThundering() {
        return thundering;
    }

    public void setThundering(boolean thundering) {
        if (this.thundering != thundering) {
            System.out.println(name + ": thunder " + (thundering ? "begins" : "ends"));
        }
        this.thundering = thundering;
    }

    public Entity spawnEntity(Location location, EntityType type) {
        LivingEntity entity = switch (type) {
            case ZOMBIE -> new Zombie(location.clone());
            case SKELETON -> new Skeleton(location.clone());
            default -> new LivingEntity(type, location.clone(), type.maxHealth);
        };
        entities.add(entity);
        System.out.println(name + ": " + type + " spawned at " + location);
        return entity;
    }

    public void spawnParticle(Particle particle, double x, double y, double z, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {
        particles += count;
        System.out.printf("%s: %d %s at %.1f,%.1f,%.1f%n", name, count, particle, x, y, z);
    }

    public int getHighestBlockYAt(int x, int z) {
        return GROUND;
    }
}
