package com.renvovik.custommusic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

/**
 * These tests check that MusicConfig writes its enabled, shuffle and tracks values to
 * config/custommusic.json under a temporary game directory and reads them back. They also check
 * that a file which is not valid JSON gives the defaults: enabled, shuffle on and no tracks. Each
 * test calls reload first, so no config carries over from an earlier test.
 */
class MusicConfigTest {
    @TempDir
    static Path gameDir;

    @BeforeAll
    static void useGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    /** Forgets the loaded config, as a restart of the game would. */
    private static MusicConfig reload() throws ReflectiveOperationException {
        Field instance = MusicConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // With the static field cleared, the next get() loads from the file again.
        instance.set(null, null);
        return MusicConfig.get();
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        MusicConfig config = reload();
        config.enabled = false;
        config.shuffle = false;
        // These paths need not exist; only the strings have to come back unchanged.
        config.tracks = List.of("/music/a.wav", "/music/b.ogg");
        config.save();

        MusicConfig loaded = reload();
        assertFalse(loaded.enabled);
        assertFalse(loaded.shuffle);
        assertEquals(List.of("/music/a.wav", "/music/b.ogg"), loaded.tracks);
    }

    @Test
    void anUnreadableFileGivesTheDefaults() throws Exception {
        Path file = gameDir.resolve("config/custommusic.json");
        Files.createDirectories(file.getParent());
        // Loading must fall back to the defaults for this broken JSON, not throw.
        Files.writeString(file, "{ this is not json");

        MusicConfig loaded = reload();
        assertTrue(loaded.enabled);
        assertTrue(loaded.shuffle);
        assertTrue(loaded.tracks.isEmpty());
    }
}
