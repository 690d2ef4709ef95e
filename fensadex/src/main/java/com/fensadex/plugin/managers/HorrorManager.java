package com.fensadex.plugin.managers;

import com.fensadex.plugin.FensaDex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Manages the horror night events and chance calculations
 */
public class HorrorManager {

    private final FensaDex plugin;
    /**
     * A world counts as active exactly when it has an entry here. The value is the repeating
     * effect task, which has to be cancelled when the entry is removed.
     */
    private final Map<World, BukkitTask> activeFensaDex;
    private final Random random;

    public HorrorManager(FensaDex plugin) {
        this.plugin = plugin;
        this.activeFensaDex = new ConcurrentHashMap<>();
        this.random = new Random();
    }

    /**
     * Check if a horror night should start in the given world
     */
    public void checkForHorrorNight(World world) {
        // Check if world is enabled
        List<String> enabledWorlds = plugin.getConfig().getStringList("enabled-worlds");
        // The list is read from config on every call, so a reload takes effect at the next check.
        if (!enabledWorlds.contains(world.getName())) {
            return;
        }

        // Check if already active
        if (isHorrorNightActive(world)) {
            return;
        }

        // Only check during night time (13000 to 23000 ticks)
        long time = world.getTime();
        // Repeated here because this method is public and may be called without the listener's
        // time check.
        if (time < 13000 || time > 23000) {
            return;
        }

        // Get horror night chance from config
        double chance = plugin.getConfig().getDouble("horror-night-chance", 10.0);
        
        // Roll the dice
        if (random.nextDouble() * 100.0 <= chance) {
            startHorrorNight(world);
        }
    }

    /**
     * Start a horror night in the specified world
     */
    public void startHorrorNight(World world) {
        // Ensures at most one task per world. Otherwise the put below would overwrite the old task
        // and leave it running unreachable.
        if (isHorrorNightActive(world)) {
            return;
        }

        // Send start message to all players in world
        String startMsg = ChatColor.translateAlternateColorCodes('&', 
                plugin.getConfig().getString("messages.horror-night-start", "&4&lA NIGHT OF HORROR HAS BEGUN..."));
        
        for (Player player : world.getPlayers()) {
            player.sendMessage(startMsg);
            player.playSound(player.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 1.0f, 0.5f);
        }

        // Start a thunderstorm if configured
        if (plugin.getConfig().getBoolean("horror-effects.thunderstorm", true)) {
            // The weather is cleared unconditionally when the night stops, including rain that was
            // already falling before the night started.
            world.setStorm(true);
            world.setThundering(true);
        }

        // Create repeating task for horror effects
        BukkitTask horrorTask = new BukkitRunnable() {
            // Counts runs of this task, one per second, not game ticks. At normal time speed a
            // night started at 13000 lasts 500 s, which gives at most 8 mob waves, 5 effect rounds
            // and 6 sound rounds.
            int tickCount = 0;

            @Override
            public void run() {
                long time = world.getTime();
                
                // Check if it's still night time (13000 to 23000 ticks)
                if (time < 13000 || time > 23000) {
                    // This removes the map entry and cancels this very task, so no further run
                    // happens.
                    stopHorrorNight(world);
                    return;
                }
                
                tickCount++;

                // Spawn custom mobs every 60 runs (60 seconds)
                if (tickCount % 60 == 0) {
                    spawnHorrorMobs(world);
                }

                // Apply horror effects every 100 runs (100 seconds)
                if (tickCount % 100 == 0) {
                    applyHorrorEffects(world);
                }

                // Play ambient scary sounds every 80 runs (80 seconds)
                if (tickCount % 80 == 0) {
                    playAmbientSounds(world);
                }
            }
        }.runTaskTimer(plugin, 0L, 20L); // Run every second

        // The first run comes no earlier than the next tick, so this entry exists before the task
        // can call stopHorrorNight.
        activeFensaDex.put(world, horrorTask);
    }

    /**
     * Stop a horror night in the specified world
     */
    public void stopHorrorNight(World world) {
        // Removing before cancelling means the end message and the weather change happen only
        // once, and not at all for an inactive world.
        BukkitTask task = activeFensaDex.remove(world);
        if (task != null) {
            task.cancel();
            
            // Send end message
            String endMsg = ChatColor.translateAlternateColorCodes('&', 
                    plugin.getConfig().getString("messages.horror-night-end", "&a&lThe horror has passed... for now."));
            
            for (Player player : world.getPlayers()) {
                player.sendMessage(endMsg);
                player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1.0f, 1.0f);
            }

            // Stop storm
            world.setStorm(false);
            world.setThundering(false);
        }
    }

    /**
     * Manually start a horror night (bypasses chance)
     */
    public void forceStartHorrorNight(World world) {
        // Stop existing horror night if present
        stopHorrorNight(world);
        // Outside night time the effect task would end the night on its first run, so night falls
        // first.
        long time = world.getTime();
        if (time < 13000 || time > 23000) {
            world.setTime(13000);
        }
        // Start new one
        startHorrorNight(world);
    }

    /**
     * Check if a horror night is active in the world
     */
    public boolean isHorrorNightActive(World world) {
        return activeFensaDex.containsKey(world);
    }

    /**
     * Clean up all active horror nights
     */
    public void stopAllFensaDex() {
        // Iterates over a copy, because stopHorrorNight removes entries from the map during the
        // loop.
        for (World world : new ArrayList<>(activeFensaDex.keySet())) {
            stopHorrorNight(world);
        }
    }

    /**
     * Spawn horror mobs near players
     */
    private void spawnHorrorMobs(World world) {
        if (!plugin.getConfig().getBoolean("horror-effects.spawn-custom-mobs", true)) {
            return;
        }

        List<Player> players = world.getPlayers();
        if (players.isEmpty()) {
            return;
        }

        int spawnCount = plugin.getConfig().getInt("custom-mobs.spawn-count", 1);
        
        // Validate spawn count
        if (spawnCount < 1) {
            spawnCount = 1;
        }
        if (spawnCount > 10) {
            spawnCount = 10;
        }
        
        for (int i = 0; i < spawnCount; i++) {
            // Pick a random player
            Player targetPlayer = players.get(random.nextInt(players.size()));
            Location spawnLoc = null;
            
            // Try up to 20 times to find a valid spawn location
            for (int attempt = 0; attempt < 20; attempt++) {
                Location testLoc = getRandomSpawnLocation(targetPlayer.getLocation(), 20, 40);
                
                if (testLoc != null && isValidSpawnLocation(testLoc)) {
                    spawnLoc = testLoc;
                    break;
                }
            }
            
            if (spawnLoc == null) {
                plugin.getLogger().warning("Could not find valid spawn location near " + targetPlayer.getName());
                continue;
            }

            // Get random mob type from config
            List<String> mobTypes = plugin.getConfig().getStringList("custom-mobs.types");
            if (mobTypes.isEmpty()) {
                mobTypes = Arrays.asList("ZOMBIE", "SKELETON", "SPIDER");
            }
            
            String mobTypeStr = mobTypes.get(random.nextInt(mobTypes.size()));
            EntityType mobType;
            
            try {
                // An unknown name falls back to ZOMBIE. A known type that can't be spawned makes
                // spawnEntity throw instead, and the catch below skips that mob.
                mobType = EntityType.valueOf(mobTypeStr.toUpperCase());
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Invalid mob type: " + mobTypeStr + ", using ZOMBIE instead");
                mobType = EntityType.ZOMBIE;
            }

            // Spawn the mob with exception handling
            try {
                Entity entity = world.spawnEntity(spawnLoc, mobType);

                if (entity instanceof LivingEntity mob) {
                    // Make mobs stronger
                    double healthMultiplier = plugin.getConfig().getDouble("custom-mobs.health-multiplier", 2.0);
                    // For example, a base of 20 with the default multiplier of 2.0 gives 40.
                    // Health is set only afterwards, because it may not exceed the current
                    // maximum.
                    mob.setMaxHealth(mob.getMaxHealth() * healthMultiplier);
                    mob.setHealth(mob.getMaxHealth());

                    // Check if mob should be invisible
                    double invisibleChance = plugin.getConfig().getDouble("custom-mobs.invisible-chance", 0.0);
                    // A percentage compared with a strict <, so the default of 0 never makes a mob
                    // invisible.
                    boolean makeInvisible = random.nextDouble() * 100.0 < invisibleChance;
                    
                    if (makeInvisible) {
                        // Invisible mobs never get the glowing flag from the else branch; the
                        // particles below mark them instead.
                        mob.setInvisible(true);
                        
                        // Add visible name if configured
                        if (plugin.getConfig().getBoolean("custom-mobs.show-custom-name", true)) {
                            String customName = ChatColor.translateAlternateColorCodes('&', 
                                    plugin.getConfig().getString("custom-mobs.name-prefix", "&4&lHORROR ") + 
                                    "&5INVISIBLE " + mobType.name());
                            mob.setCustomName(customName);
                            mob.setCustomNameVisible(true);
                        }
                        
                        // Add particle effects for invisible mobs
                        startInvisibleMobParticles(mob);
                        
                        plugin.getLogger().info("Spawned INVISIBLE horror " + mobType.name() + " at " + 
                                spawnLoc.getBlockX() + ", " + spawnLoc.getBlockY() + ", " + spawnLoc.getBlockZ());
                    } else {
                        // Add custom name if configured
                        if (plugin.getConfig().getBoolean("custom-mobs.show-custom-name", true)) {
                            String customName = ChatColor.translateAlternateColorCodes('&', 
                                    plugin.getConfig().getString("custom-mobs.name-prefix", "&4&lHORROR ") + mobType.name());
                            mob.setCustomName(customName);
                            mob.setCustomNameVisible(true);
                        }

                        // Add glowing effect if configured
                        if (plugin.getConfig().getBoolean("custom-mobs.glowing", true)) {
                            mob.setGlowing(true);
                        }
                        
                        plugin.getLogger().info("Spawned horror " + mobType.name() + " at " + 
                                spawnLoc.getBlockX() + ", " + spawnLoc.getBlockY() + ", " + spawnLoc.getBlockZ());
                    }

                    // Add speed boost
                    if (plugin.getConfig().getBoolean("custom-mobs.speed-boost", true)) {
                        // Amplifier 1 is Speed II and 0 is Strength I. A duration of
                        // Integer.MAX_VALUE lasts for the mob's lifetime.
                        mob.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, 1, false, false));
                    }

                    // Add strength boost
                    if (plugin.getConfig().getBoolean("custom-mobs.strength-boost", true)) {
                        mob.addPotionEffect(new PotionEffect(PotionEffectType.STRENGTH, Integer.MAX_VALUE, 0, false, false));
                    }
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Failed to spawn horror mob: " + e.getMessage());
            }
        }
    }
    
    /**
     * Create particle effects around invisible mobs
     */
    private void startInvisibleMobParticles(LivingEntity mob) {
        String particleTypeStr = plugin.getConfig().getString("custom-mobs.invisible-particle", "SOUL_FIRE_FLAME");
        // A count of 0 or less shows no particles, and then the angle division below never runs.
        int particleCount = plugin.getConfig().getInt("custom-mobs.invisible-particle-count", 3);
        
        Particle particleType;
        try {
            particleType = Particle.valueOf(particleTypeStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            plugin.getLogger().warning("Invalid particle type: " + particleTypeStr + ", using SOUL_FIRE_FLAME");
            particleType = Particle.SOUL_FIRE_FLAME;
        }
        
        final Particle finalParticle = particleType;
        
        // Create repeating task to show particles
        new BukkitRunnable() {
            @Override
            public void run() {
                // No other reference to this task is kept, so it ends only here. It keeps running
                // after the night ends, until the mob dies or is removed.
                if (mob.isDead() || !mob.isValid()) {
                    cancel();
                    return;
                }

                // add changes the Location in place; here it works on the copy returned by
                // getLocation.
                Location mobLoc = mob.getLocation().add(0, 1, 0);
                World world = mobLoc.getWorld();
                
                if (world != null) {
                    // Spawn particles around the mob
                    for (int i = 0; i < particleCount; i++) {
                        // With a count of 3, the particles sit at 0°, 120° and 240° on a circle of
                        // radius 0.5 blocks around the mob.
                        double angle = (2 * Math.PI * i) / particleCount;
                        double x = Math.cos(angle) * 0.5;
                        double z = Math.sin(angle) * 0.5;
                        
                        // A count of 1 with zero offsets and zero speed puts each particle exactly
                        // at the computed point.
                        world.spawnParticle(finalParticle, 
                            mobLoc.getX() + x, 
                            mobLoc.getY(), 
                            mobLoc.getZ() + z, 
                            1, 0, 0, 0, 0);
                    }
                }
            }
        }.runTaskTimer(plugin, 0L, 10L); // Run every 0.5 seconds
    }

    /**
     * Apply horror effects to players in the world
     */
    private void applyHorrorEffects(World world) {
        if (!plugin.getConfig().getBoolean("horror-effects.player-effects", true)) {
            return;
        }

        List<String> effectTypes = plugin.getConfig().getStringList("horror-effects.effect-types");
        if (effectTypes.isEmpty()) {
            effectTypes = Arrays.asList("DARKNESS", "BLINDNESS", "CONFUSION");
        }

        for (Player player : world.getPlayers()) {
            // Only affect some players randomly
            if (random.nextDouble() > 0.3) {
                continue;
            }

            String effectStr = effectTypes.get(random.nextInt(effectTypes.size()));
            PotionEffectType effectType;
            
            try {
                // Unknown names give null, and that effect is skipped below.
                effectType = PotionEffectType.getByName(effectStr.toUpperCase());
            } catch (Exception e) {
                effectType = PotionEffectType.DARKNESS;
            }

            if (effectType != null) {
                // Measured in ticks, so the default of 100 lasts 5 seconds.
                int duration = plugin.getConfig().getInt("horror-effects.effect-duration", 100);
                player.addPotionEffect(new PotionEffect(effectType, duration, 0, false, false));
            }
        }
    }

    /**
     * Play ambient scary sounds
     */
    private void playAmbientSounds(World world) {
        if (!plugin.getConfig().getBoolean("horror-effects.ambient-sounds", true)) {
            return;
        }

        List<Player> players = world.getPlayers();
        if (players.isEmpty()) {
            return;
        }

        // Play sound for a random player
        Player player = players.get(random.nextInt(players.size()));
        
        List<String> sounds = plugin.getConfig().getStringList("horror-effects.sound-types");
        if (sounds.isEmpty()) {
            sounds = Arrays.asList("ENTITY_WOLF_HOWL", "ENTITY_WITCH_AMBIENT", "ENTITY_GHAST_SCREAM");
        }

        String soundStr = sounds.get(random.nextInt(sounds.size()));
        
        try {
            Sound sound = Sound.valueOf(soundStr.toUpperCase());
            // Ranges from 0.5 up to, but not including, 1.0, which is at or below normal pitch.
            float pitch = 0.5f + random.nextFloat() * 0.5f; // Random pitch
            player.playSound(player.getLocation(), sound, 1.0f, pitch);
        } catch (IllegalArgumentException e) {
            // Invalid sound, skip
        }
    }

    /**
     * Get a random spawn location around the center point
     */
    private Location getRandomSpawnLocation(Location center, int minRadius, int maxRadius) {
        World world = center.getWorld();
        if (world == null) {
            return null;
        }
        
        double angle = random.nextDouble() * 2 * Math.PI;
        // Because the radius is uniform rather than area-weighted, points cluster toward the
        // 20-block inner edge of the ring.
        double radius = minRadius + random.nextDouble() * (maxRadius - minRadius);
        
        int x = (int) (center.getX() + radius * Math.cos(angle));
        int z = (int) (center.getZ() + radius * Math.sin(angle));
        
        // Get the highest block at this location
        int y = world.getHighestBlockYAt(x, z);
        
        // Return slightly above the ground
        return new Location(world, x + 0.5, y + 1, z + 0.5);
    }
    
    /**
     * Check if a location is valid for spawning a mob
     */
    private boolean isValidSpawnLocation(Location loc) {
        if (loc == null || loc.getWorld() == null) {
            return false;
        }
        
        // Check if location is within world height limits
        if (loc.getY() < 0 || loc.getY() > 320.0) {
            return false;
        }
        
        // Get blocks at spawn location
        Location groundLoc = loc.clone().subtract(0, 1, 0);
        Material groundBlock = groundLoc.getBlock().getType();
        Material spawnBlock = loc.getBlock().getType();
        Material aboveBlock = loc.clone().add(0, 1, 0).getBlock().getType();
        
        // Check if there's a solid block below and no blocks at spawn and above
        if (!groundBlock.isSolid()) {
            return false;
        }
        
        if (spawnBlock.isSolid() || aboveBlock.isSolid()) {
            return false;
        }
        
        // Avoid spawning in water or lava
        if (groundBlock == Material.WATER || groundBlock == Material.LAVA ||
            spawnBlock == Material.WATER || spawnBlock == Material.LAVA) {
            return false;
        }
        
        return true;
    }
}
