/*
 * Runs horror nights per world: a one-second timer rolls a chance at nightfall in enabled worlds
 * and ends nights whose wall-clock deadline has passed, while a per-tick timer applies configured
 * potion effects and sounds to players in active worlds. Starting a night records an active flag
 * and an end time in two maps, messages players, and may launch a spawning task that places mobs
 * around each player until the night ends or its tick count runs out. Nothing happens until start
 * is called; stop cancels both timers and ends every active night. All timers run on the server
 * thread through runTaskTimer.
 */
package com.dalretra.fensadex.managers;

import com.dalretra.fensadex.FensaDex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Skeleton;
import org.bukkit.entity.Zombie;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class HorrorNightManager {

    private final FensaDex plugin;
    private BukkitTask nightCheckTask;
    private BukkitTask horrorEffectsTask;
    /**
     * An ended world stays here mapped to false until endAllFensaDex clears the map.
     */
    private final Map<World, Boolean> activeFensaDex;
    /**
     * Deadline per world in milliseconds since the epoch; checkHorrorNightEnd removes an entry
     * once its time has passed.
     */
    private final Map<World, Long> horrorNightEndTime;
    /**
     * One generator shared by the nightfall roll, mob counts, spawn points, enhancements and sound
     * intervals.
     */
    private final Random random;

    public HorrorNightManager(FensaDex plugin) {
        this.plugin = plugin;
        this.activeFensaDex = new HashMap<>();
        this.horrorNightEndTime = new HashMap<>();
        this.random = new Random();
    }

    public void start() {
        // Check for night start every second
        nightCheckTask = new BukkitRunnable() {
            @Override
            public void run() {
                checkForNightfall();
                checkHorrorNightEnd();
            }
        }.runTaskTimer(plugin, 0L, 20L);

        // Apply horror effects every tick
        horrorEffectsTask = new BukkitRunnable() {
            @Override
            public void run() {
                // Runs every tick because effect and sound intervals are matched by game time
                // modulo the interval, which only lands on the exact tick if every tick is
                // checked.
                applyHorrorEffects();
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    public void stop() {
        // The null checks let stop run safely even if start was never called.
        if (nightCheckTask != null) {
            nightCheckTask.cancel();
        }
        if (horrorEffectsTask != null) {
            horrorEffectsTask.cancel();
        }
        // Sends end messages for nights still active, then empties both maps.
        endAllFensaDex();
    }

    private void checkForNightfall() {
        // Read on each check, so edits to the world list apply after a config reload without
        // restarting the timer.
        List<String> enabledWorlds = plugin.getConfig().getStringList("enabled-worlds");

        for (World world : Bukkit.getWorlds()) {
            // Check if world is enabled
            if (!enabledWorlds.contains(world.getName())) {
                continue;
            }

            long time = world.getTime();

            // Check if night has just fallen. The window is as long as the check's period, so each
            // nightfall is rolled once.
            if (time >= 13000 && time < 13020) {
                // Keeps a night that is still running, such as one started with startHorrorNight,
                // from being rolled or restarted.
                if (!isHorrorNightActive(world)) {
                    tryStartHorrorNight(world);
                }
            }
        }
    }

    private void tryStartHorrorNight(World world) {
        double chance = plugin.getConfig().getDouble("horror-night-chance", 15.0);
        // roll lies in [0, 100): with a chance of 15, a roll of 14.7 starts a night and 15.3 does
        // not; any chance of 100 or more always starts one.
        double roll = random.nextDouble() * 100.0;

        if (roll <= chance) {
            startHorrorNight(world);
        }
    }

    /**
     * Public, so it can start a night in any world at any time, bypassing the enabled-worlds list
     * and the chance roll.
     */
    public void startHorrorNight(World world) {
        activeFensaDex.put(world, true);

        long duration = plugin.getConfig().getLong("horror-settings.duration", 12000);
        // Ticks times 50 ms assumes 20 ticks per second: the default 12000 ticks becomes 600000
        // ms, ten minutes of wall-clock time however fast the server actually ticks.
        horrorNightEndTime.put(world, System.currentTimeMillis() + (duration * 50)); // Convert ticks to ms

        // Send start message
        String message = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("horror-settings.start-message"));

        for (Player player : world.getPlayers()) {
            player.sendMessage(message);
            player.playSound(player.getLocation(), Sound.ENTITY_WITHER_SPAWN, 1.0f, 0.5f);
        }

        if (plugin.getConfig().getBoolean("debug")) {
            plugin.getLogger().info("Horror night started in world: " + world.getName());
        }

        // Start custom mob spawning if enabled
        startCustomMobSpawning(world);
    }

    private void startCustomMobSpawning(World world) {
        if (!plugin.getConfig().getBoolean("horror-settings.custom-mobs.enabled")) {
            return;
        }

        // Each night gets its own runnable with its own tick counter, so the task for one world
        // does not affect another.
        new BukkitRunnable() {
            private int ticksRun = 0;
            private final long duration = plugin.getConfig().getLong("horror-settings.duration", 12000);

            @Override
            public void run() {
                // Stops once the night has been ended, by its deadline or forceStopHorrorNight, or
                // after duration runs of this task, whichever comes first.
                if (!isHorrorNightActive(world) || ticksRun >= duration) {
                    this.cancel();
                    return;
                }

                // Spawn custom mobs every 5 seconds
                if (ticksRun % 100 == 0) {
                    spawnCustomMobs(world);
                }

                ticksRun++;
            }
        }.runTaskTimer(plugin, 0L, 1L);
    }

    private void spawnCustomMobs(World world) {
        List<String> mobTypes = plugin.getConfig().getStringList("horror-settings.custom-mobs.mob-types");
        double spawnMultiplier = plugin.getConfig().getDouble("horror-settings.custom-mobs.spawn-multiplier", 2.0);

        for (Player player : world.getPlayers()) {
            // Spawn a random number of mobs (0-2 times the multiplier) near the player
            int mobsToSpawn = (int) (random.nextInt(3) * spawnMultiplier);

            for (int i = 0; i < mobsToSpawn; i++) {
                String mobType = mobTypes.get(random.nextInt(mobTypes.size()));
                // Picks a point 20 to 40 blocks away horizontally; when no air spot is found, that
                // mob is skipped.
                Location spawnLoc = getRandomLocationNear(player.getLocation(), 20, 40);

                if (spawnLoc != null) {
                    try {
                        // Names must match an EntityType constant exactly, such as ZOMBIE; an
                        // unknown name is logged and only that one spawn is skipped.
                        EntityType entityType = EntityType.valueOf(mobType);
                        Entity entity = world.spawnEntity(spawnLoc, entityType);

                        if (entity instanceof LivingEntity) {
                            enhanceMob((LivingEntity) entity);
                        }
                    } catch (IllegalArgumentException e) {
                        plugin.getLogger().warning("Invalid mob type: " + mobType);
                    }
                }
            }
        }
    }

    private void enhanceMob(LivingEntity entity) {
        if (!plugin.getConfig().getBoolean("horror-settings.custom-mobs.enhanced-mobs")) {
            return;
        }

        double enhanceChance = plugin.getConfig().getDouble("horror-settings.custom-mobs.enhancement-chance", 30.0);

        // With the default 30, a roll up to 30 passes, so about 30% of spawned mobs are enhanced.
        if (random.nextDouble() * 100 > enhanceChance) {
            return;
        }

        // Add speed and strength effects
        entity.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1));
        entity.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, Integer.MAX_VALUE, 1));

        // Random equipment for zombies/skeletons
        if (entity instanceof Zombie || entity instanceof Skeleton) {
            // Helmet and chestplate are each rolled independently at 50%, so a mob can get none,
            // one or both.
            if (random.nextBoolean()) {
                entity.getEquipment().setHelmet(new ItemStack(Material.IRON_HELMET));
            }
            if (random.nextBoolean()) {
                entity.getEquipment().setChestplate(new ItemStack(Material.IRON_CHESTPLATE));
            }
        }

        // Make them glow
        entity.setGlowing(true);
    }

    private Location getRandomLocationNear(Location center, int minDistance, int maxDistance) {
        World world = center.getWorld();
        if (world == null) return null;

        // Up to ten random tries; null means every try landed on a non-air block.
        for (int attempt = 0; attempt < 10; attempt++) {
            double angle = random.nextDouble() * 2 * Math.PI;
            // Angle and distance are uniform, which gives a point in a ring around the center, not
            // a uniform spread over its area.
            double distance = minDistance + random.nextDouble() * (maxDistance - minDistance);

            double x = center.getX() + distance * Math.cos(angle);
            double z = center.getZ() + distance * Math.sin(angle);

            // One block above the column's highest block, so the mob is placed on the surface.
            double y = world.getHighestBlockYAt((int) x, (int) z) + 1;
            Location location = new Location(world, x, y, z);

            // Check if spawn location is air
            if (location.getBlock().getType() == Material.AIR) {
                return location;
            }
        }

        return null;
    }

    private void applyHorrorEffects() {
        for (Map.Entry<World, Boolean> entry : activeFensaDex.entrySet()) {
            // Worlds whose night has ended stay in the map as false and are skipped here.
            if (!entry.getValue()) continue;

            World world = entry.getKey();

            // Screen effects
            if (plugin.getConfig().getBoolean("horror-settings.screen-effects.enabled")) {
                applyScreenEffects(world);
            }

            // Random sounds
            if (plugin.getConfig().getBoolean("horror-settings.sounds.enabled")) {
                playSounds(world);
            }
        }
    }

    private void applyScreenEffects(World world) {
        ConfigurationSection effectsList = plugin.getConfig().getConfigurationSection("horror-settings.screen-effects.effects");

        if (effectsList == null) return;

        // Each child key is one effect with its own type, duration, amplifier and interval.
        for (String key : effectsList.getKeys(false)) {
            String effectPath = "horror-settings.screen-effects.effects." + key;

            String typeName = plugin.getConfig().getString(effectPath + ".type");
            int duration = plugin.getConfig().getInt(effectPath + ".duration");
            int amplifier = plugin.getConfig().getInt(effectPath + ".amplifier");
            int interval = plugin.getConfig().getInt(effectPath + ".interval");

            // Uses the world's total game time, not time of day: an interval of 100 reapplies the
            // effect every 100 ticks.
            if (world.getGameTime() % interval == 0) {
                try {
                    // getByName returns null for an unknown name, and that effect is skipped.
                    PotionEffectType effectType = PotionEffectType.getByName(typeName);
                    if (effectType != null) {
                        for (Player player : world.getPlayers()) {
                            // ambient true with particles false gives the effect without particle
                            // clouds around players.
                            player.addPotionEffect(new PotionEffect(effectType, duration, amplifier, true, false));
                        }
                    }
                } catch (Exception e) {
                    // Invalid effect type
                }
            }
        }
    }

    private void playSounds(World world) {
        ConfigurationSection soundList = plugin.getConfig().getConfigurationSection("horror-settings.sounds.sound-list");

        if (soundList == null) return;

        for (String key : soundList.getKeys(false)) {
            String soundPath = "horror-settings.sounds.sound-list." + key;

            String soundName = plugin.getConfig().getString(soundPath + ".sound");
            float volume = (float) plugin.getConfig().getDouble(soundPath + ".volume");
            float pitch = (float) plugin.getConfig().getDouble(soundPath + ".pitch");
            int minInterval = plugin.getConfig().getInt(soundPath + ".min-interval");
            int maxInterval = plugin.getConfig().getInt(soundPath + ".max-interval");

            // A new interval is drawn every tick: with min 200 and max 400, each tick picks a
            // divisor in that range, so the sound plays at irregular times instead of on a fixed
            // cycle.
            int interval = minInterval + random.nextInt(maxInterval - minInterval + 1);

            if (world.getGameTime() % interval == 0) {
                try {
                    // An unknown sound name throws IllegalArgumentException, and that sound is
                    // skipped.
                    Sound sound = Sound.valueOf(soundName);
                    for (Player player : world.getPlayers()) {
                        player.playSound(player.getLocation(), sound, volume, pitch);
                    }
                } catch (IllegalArgumentException e) {
                    // Invalid sound
                }
            }
        }
    }

    private void checkHorrorNightEnd() {
        // Worlds are removed after the loop because removing from a HashMap while iterating its
        // entrySet would throw ConcurrentModificationException; endHorrorNight only touches
        // activeFensaDex.
        List<World> toRemove = new ArrayList<>();

        for (Map.Entry<World, Long> entry : horrorNightEndTime.entrySet()) {
            if (System.currentTimeMillis() >= entry.getValue()) {
                endHorrorNight(entry.getKey());
                toRemove.add(entry.getKey());
            }
        }

        for (World world : toRemove) {
            horrorNightEndTime.remove(world);
        }
    }

    private void endHorrorNight(World world) {
        // Setting false, rather than removing the world, overwrites an existing key. That keeps
        // the keySet loop in endAllFensaDex valid.
        activeFensaDex.put(world, false);

        String message = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("horror-settings.end-message"));

        for (Player player : world.getPlayers()) {
            player.sendMessage(message);
            // The end message and sound go only to players in that world at that moment.
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
        }

        if (plugin.getConfig().getBoolean("debug")) {
            plugin.getLogger().info("Horror night ended in world: " + world.getName());
        }
    }

    private void endAllFensaDex() {
        for (World world : activeFensaDex.keySet()) {
            // Only worlds still flagged true get end messages; worlds already ended are just
            // cleared below.
            if (isHorrorNightActive(world)) {
                endHorrorNight(world);
            }
        }
        // Clearing drops the false entries that ended worlds leave behind.
        activeFensaDex.clear();
        horrorNightEndTime.clear();
    }

    public boolean isHorrorNightActive(World world) {
        // A world that never had a night defaults to inactive.
        return activeFensaDex.getOrDefault(world, false);
    }

    /**
     * Does nothing unless the night is active; the spawning task notices the inactive flag on its
     * next run and cancels itself.
     */
    public void forceStopHorrorNight(World world) {
        if (isHorrorNightActive(world)) {
            endHorrorNight(world);
            // Removing the deadline stops checkHorrorNightEnd from ending the same night a second
            // time.
            horrorNightEndTime.remove(world);
        }
    }
}
