/*
 * Runs the horror plugin end to end on a ConsoleServer. Each test loads the plugin into a
 * temporary folder, can write a config before enabling, then joins one non-op player, bob.
 * Commands, ticks and real-time waits drive it, and the assertions read bob's messages and sounds,
 * console replies, and the manager's active state. Most tests start from QUIET, adding keys to it
 * or replacing text in it.
 */
package com.dalretra.fensadex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Loads the plugin through its plugin.yml into the stand-in server, with a config.yml of the
 * test's own in its data folder. Screen effects and sounds are off unless a test turns them on.
 */
class FensaDexTest {

    /**
     * A chance of 0 means nights start only by command. Screen effects and sounds are off, so
     * bob's messages and sounds hold only the start and end announcements. QUIET ends inside
     * horror-settings, so an appended line indented two spaces, such as "  duration: 2", nests
     * under it.
     */
    private static final String QUIET = "horror-night-chance: 0\nhorror-settings:\n"
            + "  screen-effects: {enabled: false}\n  sounds: {enabled: false}\n";

    @TempDir
    Path folder;
    private ConsoleServer host;
    private FensaDex plugin;
    private World world;
    private Player player;

    /**
     * bob joins after enable and is never opped here. Tests that need his permission op him
     * themselves.
     */
    private void start(String config) throws Exception {
        host = new ConsoleServer();
        world = host.server.getWorld("world");
        plugin = (FensaDex) host.load(getClass().getClassLoader(), folder.toFile());
        if (config != null) {
            Files.createDirectories(folder.resolve("FensaDex"));
            Files.writeString(folder.resolve("FensaDex/config.yml"), config);
        }
        host.enable();
        host.handle("join bob");
        player = host.players.get("bob");
    }

    private String lastReply() {
        return host.replies.get(host.replies.size() - 1);
    }

    private String lastMessage() {
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    void enablesWithItsConfigAndCommandAndDisablingEndsNights() throws Exception {
        start(null);
        assertTrue(Files.exists(folder.resolve("FensaDex/config.yml")));
        assertEquals(List.of("world"), plugin.getConfig().getStringList("enabled-worlds"));
        // The console names the world, and the default enabled-worlds holds it.
        host.handle("horror start world");
        assertTrue(plugin.getHorrorNightManager().isHorrorNightActive(world));

        // Disabling ends the night and sends bob the end message.
        host.disable();

        assertEquals("\u00A7a\u00A7lThe horror has passed.", lastMessage());
        assertFalse(plugin.getHorrorNightManager().isHorrorNightActive(world));
    }

    @Test
    void startBeginsANightInTheNamedOrOwnWorld() throws Exception {
        start(QUIET);
        // Opping lets "as bob" pass fensadex.admin. With no world argument, bob's own world is
        // used.
        host.handle("op bob");
        host.handle("as bob horror start");
        assertEquals("\u00A74\u00A7lA night of horror falls...", player.messages.get(0));
        assertEquals(Sound.ENTITY_WITHER_SPAWN, player.sounds.get(0));
        // bob sent the command, so the reply is his last message.
        assertTrue(lastMessage().contains("Horror night started in world 'world'"));
        assertTrue(plugin.getHorrorNightManager().isHorrorNightActive(world));
    }

    @Test
    void stopEndsTheNight() throws Exception {
        start(QUIET);
        host.handle("horror start world");
        host.handle("horror stop world");
        // Message 0 is the start broadcast and message 1 the end one. The sounds follow the same
        // order.
        assertEquals("\u00A7a\u00A7lThe horror has passed.", player.messages.get(1));
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, player.sounds.get(1));
        assertFalse(plugin.getHorrorNightManager().isHorrorNightActive(world));
    }

    @Test
    void statusListsTheWorldsWithANight() throws Exception {
        start(QUIET);
        host.server.createWorld("other");
        host.handle("horror status");
        assertTrue(lastReply().contains("None"));
        host.handle("horror start world");
        host.replies.clear();
        host.handle("horror status");
        // Two replies: the heading and the single active world. The created world "other" is not
        // listed.
        assertEquals(2, host.replies.size());
        assertEquals("\u00A7f  - world", lastReply());
    }

    @Test
    void reloadReadsTheConfigAgainAndEndsRunningNights() throws Exception {
        start(QUIET);
        host.handle("horror start world");
        // The night started above is still running when the file changes.
        Files.writeString(folder.resolve("FensaDex/config.yml"), QUIET.replace("chance: 0", "chance: 42"));
        host.handle("horror reload");
        assertTrue(lastReply().contains("Configuration reloaded"));
        // The reload ended that night, so bob got the end message and the new chance of 42 is
        // read.
        assertEquals("\u00A7a\u00A7lThe horror has passed.", lastMessage());
        assertEquals(42.0, plugin.getConfig().getDouble("horror-night-chance"));
        // The manager that replaced the old one can start nights again.
        host.handle("horror start world");
        assertTrue(plugin.getHorrorNightManager().isHorrorNightActive(world));
    }

    @Test
    void wrongInputsAreAnsweredInRedAndChangeNothing() throws Exception {
        start(QUIET);
        // bob is not op, so he is refused, and the refusal goes to him rather than the console.
        host.handle("as bob horror start");
        assertEquals("\u00A7cYou don't have permission to use this command.", lastMessage());
        host.handle("horror start");
        assertEquals("\u00A7cUsage: /horror start <world>", lastReply());
        host.handle("horror start nowhere");
        assertEquals("\u00A7cWorld 'nowhere' not found.", lastReply());
        host.handle("horror stop world");
        assertEquals("\u00A7cNo horror night is active in world 'world'.", lastReply());
        host.handle("horror");
        assertTrue(lastReply().startsWith("\u00A7cUsage: /horror <start|stop|status|reload>"));
        host.handle("horror dance");
        assertTrue(lastReply().startsWith("\u00A7cUsage: /horror <start|stop|status|reload>"));
        assertFalse(plugin.getHorrorNightManager().isHorrorNightActive(world));
        // None of the wrong inputs started a night: bob's only message is the refusal.
        assertEquals(1, player.messages.size());

        host.handle("horror start world");
        host.handle("horror start world");
        assertEquals("\u00A7cA horror night is already active in world 'world'.", lastReply());
        // One sound means the second start announced nothing.
        assertEquals(1, player.sounds.size());
    }

    @Test
    void nightfallInAnEnabledWorldRollsTheChance() throws Exception {
        // At a chance of 100 both worlds reach night. Only "world", the one in enabled-worlds,
        // starts a night.
        start(QUIET.replace("chance: 0", "chance: 100"));
        World other = host.server.createWorld("other");
        world.setTime(13000);
        other.setTime(13000);
        host.server.tick(20);
        assertTrue(plugin.getHorrorNightManager().isHorrorNightActive(world));
        assertFalse(plugin.getHorrorNightManager().isHorrorNightActive(other));

        // Rolled once a nightfall: at 50% about half of 60 nightfalls start a night.
        Files.writeString(folder.resolve("FensaDex/config.yml"), QUIET.replace("chance: 0", "chance: 50"));
        host.handle("horror reload");
        int nights = 0;
        for (int i = 0; i < 60; i++) {
            // 12990 is just before 13000, so 120 ticks always cross one nightfall. Any started
            // night is stopped so the next round starts clean. At 50% about 30 nights are
            // expected. A roll on every check would push the count toward 60.
            world.setTime(12990);
            host.server.tick(120);
            if (plugin.getHorrorNightManager().isHorrorNightActive(world)) {
                nights++;
                host.handle("horror stop world");
            }
        }
        assertTrue(nights < 45, nights + " of 60 nightfalls started a night");
    }

    @Test
    void theNightEndsOnceItsDurationHasPassed() throws Exception {
        // Appended under horror-settings. The test waits 150 ms of real time plus 20 ticks before
        // expecting the end message.
        start(QUIET + "  duration: 2\n");
        host.handle("horror start world");
        assertEquals("\u00A74\u00A7lA night of horror falls...", lastMessage());
        Thread.sleep(150);
        host.server.tick(20);
        assertEquals("\u00A7a\u00A7lThe horror has passed.", lastMessage());
        assertFalse(plugin.getHorrorNightManager().isHorrorNightActive(world));
    }

    @Test
    void customMobsStandOnTheGroundNearThePlayerEnhanced() throws Exception {
        // Indented four spaces, so these keys nest under custom-mobs. Only skeletons spawn, and
        // every one is enhanced.
        start(QUIET + "  custom-mobs:\n    mob-types: [SKELETON]\n    enhancement-chance: 100\n");
        host.handle("horror start world");
        host.server.tick(1000);
        assertFalse(world.entities.isEmpty());
        for (LivingEntity mob : world.entities) {
            assertEquals("SKELETON", mob.type.name());
            // Distance is measured from x 0, z 0, where bob stands. The mobs land between 20 and
            // 40 blocks away, at a height of exactly 65.
            double distance = Math.hypot(mob.getLocation().getX(), mob.getLocation().getZ());
            assertTrue(distance >= 20 && distance <= 40, "distance " + distance);
            assertEquals(65, mob.getLocation().getY());
            assertTrue(mob.effects.containsKey(PotionEffectType.SPEED) && mob.effects.containsKey(PotionEffectType.STRENGTH));
            assertTrue(mob.glowing);
        }
    }

    @Test
    void screenEffectsReachEveryPlayer() throws Exception {
        // Enables screen effects with one blindness entry at interval 20. amy joins so two players
        // must each receive it within 20 ticks.
        start(QUIET.replace("screen-effects: {enabled: false}", "screen-effects: {enabled: true, effects: "
                + "{dark: {type: BLINDNESS, duration: 40, amplifier: 1, interval: 20}}}"));
        host.handle("join amy");
        host.handle("horror start world");
        host.server.tick(20);
        for (Player each : host.players.values()) {
            assertTrue(each.effects.containsKey(PotionEffectType.BLINDNESS));
        }
    }

    @Test
    void soundsReachEveryPlayer() throws Exception {
        // With min and max interval both 20, the howl is due after 20 ticks for both bob and amy.
        start(QUIET.replace("sounds: {enabled: false}", "sounds: {enabled: true, sound-list: "
                + "{howl: {sound: ENTITY_WOLF_HOWL, volume: 1.0, pitch: 1.0, min-interval: 20, max-interval: 20}}}"));
        host.handle("join amy");
        host.handle("horror start world");
        host.server.tick(20);
        for (Player each : host.players.values()) {
            assertTrue(each.sounds.contains(Sound.ENTITY_WOLF_HOWL));
        }
    }
}
