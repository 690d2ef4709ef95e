/*
 * Runs the FensaDex plugin end to end against a ConsoleServer. Each test builds a fresh server,
 * loads the plugin from the test classpath into a temporary plugins folder, can write its own
 * config.yml, and only then enables it. The tests drive it with console command lines, player
 * joins and server ticks. They read back what the server recorded: console replies, each player's
 * messages, sounds and effects, and the world's weather, entities and particle count. start must
 * run first, because it sets host and world for the helpers and assertions.
 */
package com.fensadex.plugin;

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
import org.bukkit.event.world.TimeSkipEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffectType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Loads the plugin through its plugin.yml into the stand-in server, with a config.yml of the
 * test's own in its data folder.
 */
class FensaDexTest {

    /**
     * JUnit gives each test a fresh directory. It serves as the plugins folder, so the plugin's
     * data lives in folder/FensaDex.
     */
    @TempDir
    Path folder;
    private ConsoleServer host;
    /**
     * The default world, named "world". The default enabled-worlds list holds exactly this name.
     */
    private World world;

    /**
     * Order matters: load, then write the config, then enable. With a null config nothing is
     * written and the plugin creates its default config.yml itself.
     */
    private JavaPlugin start(String config) throws Exception {
        host = new ConsoleServer();
        world = host.server.getWorld("world");
        JavaPlugin plugin = host.load(getClass().getClassLoader(), folder.toFile());
        // The file is written after load but before enable, so the plugin reads it on enable. The
        // directory is created first because the data folder may not exist yet.
        if (config != null) {
            Files.createDirectories(folder.resolve("FensaDex"));
            Files.writeString(folder.resolve("FensaDex/config.yml"), config);
        }
        host.enable();
        return plugin;
    }

    /**
     * Joins through a console command. Opping gives the player the admin permissions, so commands
     * run "as" that player pass the checks.
     */
    private Player join(String name, boolean op) {
        host.handle("join " + name);
        if (op) {
            host.handle("op " + name);
        }
        return host.players.get(name);
    }

    /**
     * The last line sent to the console. It throws if the console has had no reply yet.
     */
    private String lastReply() {
        return host.replies.get(host.replies.size() - 1);
    }

    @Test
    void enablesWithItsConfigAndCommandAndDisablingEndsNights() throws Exception {
        // No config is written, so the assertions below check the plugin's own default file.
        JavaPlugin plugin = start(null);
        assertTrue(Files.exists(folder.resolve("FensaDex/config.yml")));
        assertEquals(List.of("world"), plugin.getConfig().getStringList("enabled-worlds"));
        Player player = join("bob", false);
        // Puts the world at night first. Without it, start would move the clock to 13000 itself.
        host.handle("time set 13000");
        host.handle("fensadex start world");
        // A storm is the visible sign that the night began.
        assertTrue(world.hasStorm());

        // Disabling must end the running night: the end message is sent, and storm and thunder are
        // cleared.
        host.disable();

        assertTrue(player.messages.get(player.messages.size() - 1).contains("The horror has passed"));
        assertFalse(world.hasStorm());
        assertFalse(world.isThundering());
    }

    @Test
    void startChecksPermissionWorldAndEnabledWorlds() throws Exception {
        // The cast gives access to getHorrorManager for the final check.
        FensaDex plugin = (FensaDex) start(null);
        // "other" is loaded but is not in enabled-worlds.
        host.server.createWorld("other");
        Player guest = join("guest", false);
        Player admin = join("admin", true);

        // Commands without "as" run from the console, which has every permission. The non-op guest
        // lacks the start permission, so his first message is the refusal.
        host.handle("as guest fensadex start");
        assertTrue(guest.messages.get(0).contains("You don't have permission"));
        host.handle("fensadex start");
        assertTrue(lastReply().contains("Usage: /fensadex start <world>"));
        host.handle("fensadex start nowhere");
        assertTrue(lastReply().contains("World 'nowhere' not found."));
        // The world exists but is not enabled, so it is refused and nothing starts: there is no
        // storm.
        host.handle("fensadex start other");
        assertTrue(lastReply().contains("Add it to the config"));
        assertFalse(world.hasStorm());

        // With no world argument the admin targets his own world. Message 0 is the broadcast every
        // player receives, and guest's growl confirms he got it too. The reply to the admin comes
        // second.
        host.handle("as admin fensadex start");
        assertTrue(admin.messages.get(0).contains("A NIGHT OF HORROR HAS BEGUN"));
        assertEquals(List.of(Sound.ENTITY_ENDER_DRAGON_GROWL), guest.sounds);
        assertTrue(world.hasStorm() && world.isThundering());
        assertTrue(admin.messages.get(1).contains("Horror night started in world 'world'"));
        // The clock was never set here, so start moved it into the night. The daytime test below
        // shows day ends a night within 20 ticks, so the night still being active confirms the
        // move.
        host.server.tick(20);
        assertTrue(plugin.getHorrorManager().isHorrorNightActive(world));
    }

    @Test
    void stopEndsTheNightOrSaysNoneIsActive() throws Exception {
        start(null);
        Player player = join("bob", false);
        // With nothing running, stop only replies.
        host.handle("fensadex stop world");
        assertTrue(lastReply().contains("No horror night is active"));

        host.handle("time set 13000");
        host.handle("fensadex start world");
        host.handle("fensadex stop world");
        // Index 0 is the start broadcast and index 1 the end message. The sounds follow the same
        // order.
        assertTrue(player.messages.get(1).contains("The horror has passed"));
        assertEquals(Sound.ENTITY_PLAYER_LEVELUP, player.sounds.get(1));
        assertFalse(world.hasStorm());
        assertTrue(lastReply().contains("Horror night stopped"));
    }

    @Test
    void statusReloadHelpAndUnknownSubcommand() throws Exception {
        // A chance of 0 means no roll starts a night by itself. This config omits enabled-worlds,
        // yet status below still lists world.
        start("horror-night-chance: 0\n");
        host.handle("fensadex status");
        assertTrue(host.replies.contains("\u00A7eEnabled worlds: \u00A7fworld"));
        assertTrue(host.replies.contains("\u00A7eHorror night chance: \u00A7f0.0%"));
        assertTrue(lastReply().contains("None"));

        // Only the file on disk changes here. The new chance shows only after reload.
        Files.writeString(folder.resolve("FensaDex/config.yml"), "horror-night-chance: 55\n");
        host.handle("time set 13000");
        host.handle("fensadex start world");
        host.handle("fensadex reload");
        assertTrue(lastReply().contains("Configuration reloaded"));
        host.handle("fensadex status");
        assertTrue(host.replies.contains("\u00A7eHorror night chance: \u00A7f55.0%"));
        // The night started before the reload is still listed, so reload leaves running nights
        // alone.
        assertEquals("\u00A7f  - world", lastReply());

        host.replies.clear();
        host.handle("fensadex");
        assertTrue(host.replies.get(0).contains("Horror Nights Commands"));
        // The help is 6 lines: a heading plus 5 commands.
        assertEquals(6, host.replies.size());
        host.handle("fensadex HELP");
        // "HELP" matches case-insensitively and adds another 6 lines, for 12 in all.
        assertEquals(12, host.replies.size());
        host.handle("fensadex dance");
        assertEquals("\u00A7cUnknown subcommand. Use /fensadex help for help.", lastReply());
    }

    @Test
    void completesSubcommandsAndWorldNames() throws Exception {
        start(null);
        host.server.createWorld("wild");
        // "ST" matches without regard to case, in the order of the subcommand list.
        assertEquals(List.of("start", "stop", "status"), host.server.tabComplete(host.console, "fensadex ST"));
        // World names come in the server's world order, and both start with "w".
        assertEquals(List.of("world", "wild"), host.server.tabComplete(host.console, "fensadex stop w"));
        assertEquals(List.of("wild"), host.server.tabComplete(host.console, "fensadex start WI"));
        // Only start and stop complete a second argument. A third argument completes to nothing.
        assertEquals(List.of(), host.server.tabComplete(host.console, "fensadex status w"));
        assertEquals(List.of(), host.server.tabComplete(host.console, "fensadex start world x"));
    }

    @Test
    void timeSkipIntoTheNightRollsTwentyTicksLater() throws Exception {
        // A chance of 100 means every roll starts a night. "time set" skips the clock into the
        // night, and the night starts on tick 20, not on tick 19.
        JavaPlugin plugin = start("horror-night-chance: 100\n");
        host.handle("time set 13000");
        host.server.tick(19);
        assertFalse(((FensaDex) plugin).getHorrorManager().isHorrorNightActive(world));
        host.server.tick(1);
        assertTrue(((FensaDex) plugin).getHorrorManager().isHorrorNightActive(world));
    }

    @Test
    void nightSkipDoesNotRollButThePeriodicCheckDoesAtTickHundred() throws Exception {
        JavaPlugin plugin = start("horror-night-chance: 100\n");
        world.setTime(13000);
        // The event is fired by hand with the NIGHT_SKIP reason, and the time is set directly
        // rather than by command. No roll follows this event. The periodic check at tick 100 finds
        // night and starts it.
        host.server.getPluginManager().callEvent(new TimeSkipEvent(world, TimeSkipEvent.SkipReason.NIGHT_SKIP));
        host.server.tick(99);
        assertFalse(((FensaDex) plugin).getHorrorManager().isHorrorNightActive(world));
        host.server.tick(1);
        assertTrue(((FensaDex) plugin).getHorrorManager().isHorrorNightActive(world));
    }

    @Test
    void theNightBringsMobsSoundsAndEffectsAndEndsWithTheNight() throws Exception {
        // Nights start only by command. Two zombies per round with 3.0 times health, darkness as
        // the only effect, and the wolf howl as the only sound.
        start("horror-night-chance: 0\ncustom-mobs:\n  spawn-count: 2\n  health-multiplier: 3.0\n  types: [ZOMBIE]\n"
                + "horror-effects:\n  effect-types: [DARKNESS]\n  sound-types: [ENTITY_WOLF_HOWL]\n");
        for (int i = 0; i < 40; i++) {
            join("p" + i, false);
        }
        host.handle("time set 13000");
        host.handle("fensadex start world");

        // No mob exists through tick 1180. Both arrive by tick 1200. 60.0 health is a zombie's
        // base 20 times the 3.0 multiplier.
        host.server.tick(1180);
        assertTrue(world.entities.isEmpty());
        host.server.tick(20);
        assertEquals(2, world.entities.size());
        for (LivingEntity mob : world.entities) {
            assertEquals(60.0, mob.getHealth());
            assertEquals(60.0, mob.getMaxHealth());
            assertTrue(mob.customName.endsWith("HORROR ZOMBIE"));
            assertTrue(mob.glowing);
            assertFalse(mob.invisible);
            assertTrue(mob.effects.containsKey(PotionEffectType.SPEED) && mob.effects.containsKey(PotionEffectType.STRENGTH));
        }

        // By tick 1600 exactly one of the 40 players has heard the howl and none has darkness. By
        // tick 2000 some player has darkness.
        host.server.tick(400);
        assertEquals(1, host.players.values().stream().filter(p -> p.sounds.contains(Sound.ENTITY_WOLF_HOWL)).count());
        assertTrue(host.players.values().stream().noneMatch(p -> p.effects.containsKey(PotionEffectType.DARKNESS)));
        host.server.tick(400);
        assertTrue(host.players.values().stream().anyMatch(p -> p.effects.containsKey(PotionEffectType.DARKNESS)));

        // Daytime at 1000 ends the night within 20 ticks, sending the end message and clearing the
        // storm.
        host.handle("time set 1000");
        host.server.tick(20);
        Player player = host.players.get("p0");
        assertTrue(player.messages.get(player.messages.size() - 1).contains("The horror has passed"));
        assertFalse(world.hasStorm());
    }

    @Test
    void invisibleMobsShowParticlesUntilTheyDie() throws Exception {
        // An invisible-chance of 100 makes the mob invisible. It does not glow, and its name says
        // INVISIBLE.
        start("horror-night-chance: 0\ncustom-mobs:\n  invisible-chance: 100\n");
        join("bob", false);
        host.handle("time set 13000");
        host.handle("fensadex start world");
        host.server.tick(1200);

        LivingEntity mob = world.entities.get(0);
        assertTrue(mob.invisible);
        assertFalse(mob.glowing);
        assertTrue(mob.customName.contains("INVISIBLE"));
        // Ten ticks add 3 particles. After the mob dies, 40 more ticks add none, so the particles
        // stop with it.
        int shown = world.particles;
        host.server.tick(10);
        assertEquals(shown + 3, world.particles);

        mob.setHealth(0);
        host.server.tick(40);
        assertEquals(shown + 3, world.particles);
    }
}
