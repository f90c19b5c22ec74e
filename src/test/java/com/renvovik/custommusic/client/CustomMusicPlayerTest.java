/*
 * These tests drive CustomMusicPlayer directly by calling tick in loops, using three 0.3-second
 * silent WAVs and the shared MusicConfig singleton. System.out is copied into a buffer so the
 * tests can assert on what the sound device and toast manager print. Before each test the config
 * is reset to enabled, list order and tracks a, b, c, and the buffer is cleared. After each test
 * the player is stopped and given 100 ms to settle. The tests depend on this reset, not on the
 * order they run in.
 */
package com.renvovik.custommusic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundSource;

/** Plays through the stand-in sound device, which prints what it plays. */
class CustomMusicPlayerTest {
    @TempDir
    static Path gameDir;
    static String a, b, c;
    /**
     * This buffer receives a copy of every byte written to System.out after makeTracks has run.
     */
    static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    /**
     * JUnit makes a new instance for each test method by default, so each test gets its own
     * player, while config is always the shared singleton.
     */
    final CustomMusicPlayer player = new CustomMusicPlayer();
    final MusicConfig config = MusicConfig.get();

    @BeforeAll
    static void makeTracks() throws Exception {
        // This points the game directory at the temporary folder before any config or music lookup
        // happens.
        FabricLoader.getInstance().setGameDir(gameDir);
        a = TestTracks.wav(gameDir.resolve("a.wav"), 0.3);
        b = TestTracks.wav(gameDir.resolve("b.wav"), 0.3);
        c = TestTracks.wav(gameDir.resolve("c.wav"), 0.3);
        PrintStream out = System.out;
        // Every byte goes both to the original stdout and to printed; the PrintStream flushes
        // automatically, so println output reaches the buffer straight away.
        System.setOut(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int x) {
                out.write(x);
                printed.write(x);
            }
        }, true));
    }

    @BeforeEach
    void listOrder() {
        config.enabled = true;
        config.shuffle = false;
        // A fresh, mutable copy is used each time so that one test's edits to the list do not leak
        // into the next.
        config.tracks = new ArrayList<>(List.of(a, b, c));
        printed.reset();
    }

    @AfterEach
    void stop() throws InterruptedException {
        player.stop();
        // The pause gives the player time to finish stopping before the next test reuses the
        // device and the buffer.
        Thread.sleep(100);
    }

    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // This ticks every 2 ms until done holds or 5 seconds pass; it never fails by itself, so
        // callers must assert afterwards.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            player.tick();
            Thread.sleep(2);
        }
    }

    private void tickUntilPlaying(String path) throws InterruptedException {
        // The loop waits until the path is current and the player is also active.
        tickUntil(() -> path.equals(player.getCurrentPath()) && player.isActive());
        assertEquals(path, player.getCurrentPath());
    }

    /** Presses a control and ticks until another track plays. */
    private String after(Runnable control) throws InterruptedException {
        // before must not be null, because equals is called on it; the method waits up to 5 s for
        // the current path to change.
        String before = player.getCurrentPath();
        control.run();
        tickUntil(() -> !before.equals(player.getCurrentPath()));
        return player.getCurrentPath();
    }

    @Test
    void aWavPlaysThroughTheDeviceAtTheMusicVolumeWithAToast() throws Exception {
        // A volume of 0.5 is 20·log10(0.5) ≈ -6.02 dB, which is the -6.0 dB the closing line
        // reports; the volume is set back to 1 before the assertions.
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MUSIC, 0.5f);
        config.tracks = new ArrayList<>(List.of(a));
        tickUntilPlaying(a);
        // Waiting for the single 0.3 s track to end makes the line-closes message print.
        tickUntil(() -> !player.isActive());
        Minecraft.getInstance().options.setSoundSourceVolume(SoundSource.MUSIC, 1f);
        String out = printed.toString();
        assertTrue(out.contains("[Toast] Now Playing: a"), out);
        assertTrue(out.contains("line closes: 0.3 s played at -6.0 dB"), out);
    }

    @Test
    void inListOrderTracksFollowTheListAndWrap() throws Exception {
        // Each track ends on its own and the next one follows; after c the list wraps back to a.
        for (String track : List.of(a, b, c, a)) {
            tickUntilPlaying(track);
        }
        // Starting from a, next gives b, then c, then wraps to a; previous from a wraps back to c
        // and then gives b.
        assertEquals(b, after(player::next));
        assertEquals(c, after(player::next));
        assertEquals(a, after(player::next));
        assertEquals(c, after(player::previous));
        assertEquals(b, after(player::previous));
    }

    @Test
    void inShuffleNextNeverRepeatsAndPreviousGoesBack() throws Exception {
        config.shuffle = true;
        tickUntil(player::isActive);
        List<String> played = new ArrayList<>(List.of(player.getCurrentPath()));
        for (int i = 0; i < 8; i++) {
            String track = after(player::next);
            // Only back-to-back repeats are checked, since shuffle may play a track again later.
            assertNotEquals(played.get(played.size() - 1), track);
            played.add(track);
        }
        // played holds 9 tracks (indexes 0 to 8), so three presses of previous should give indexes
        // 7, 6 and 5 in turn.
        for (int i = played.size() - 2; i >= played.size() - 4; i--) {
            assertEquals(played.get(i), after(player::previous));
        }
    }

    @Test
    void playStartsATrackOfTheListAndIgnoresAnyOther() throws Exception {
        tickUntilPlaying(a);
        player.play(c);
        tickUntilPlaying(c);
        // This path is not in the config list, so after a few ticks c must still be current and
        // playing.
        player.play(gameDir.resolve("elsewhere.wav").toString());
        for (int i = 0; i < 5; i++) {
            player.tick();
            Thread.sleep(10);
        }
        assertTrue(player.isActive());
        assertEquals(c, player.getCurrentPath());
    }

    @Test
    void aMissingFileIsSkipped() throws Exception {
        // gone.wav is never created, so after a the player has to skip it and reach c.
        config.tracks = new ArrayList<>(List.of(a, gameDir.resolve("gone.wav").toString(), c));
        tickUntilPlaying(a);
        tickUntilPlaying(c);
    }

    @Test
    void pauseStopsTheLineAndResumeStartsIt() throws Exception {
        tickUntilPlaying(a);
        // The test waits for the device to report that the line has started, then 20 ms more,
        // before pausing.
        tickUntil(() -> printed.toString().contains("line starts"));
        Thread.sleep(20);
        player.togglePause();
        assertTrue(player.isPaused());
        // No ticks run between the toggle and this check, so the line stops inside togglePause
        // itself.
        assertTrue(printed.toString().contains("line stops"));
        // The buffer is cleared here so the check below only sees what resuming prints.
        printed.reset();
        player.togglePause();
        assertFalse(player.isPaused());
        assertTrue(printed.toString().contains("line starts"));
    }

    @Test
    void mp3AndOggDecodeToPcm() throws Exception {
        for (String name : List.of("short.mp3", "short.ogg")) {
            Path track = gameDir.resolve(name);
            // Files.copy throws if the target exists; each name is copied only once into this
            // run's fresh directory.
            Files.copy(getClass().getResourceAsStream("/" + name), track);
            config.tracks = new ArrayList<>(List.of(track.toString()));
            printed.reset();
            tickUntilPlaying(track.toString());
            tickUntil(() -> !player.isActive());
            String out = printed.toString();
            // Both formats must decode to signed 16-bit mono PCM at 22050 Hz; the regex accepts a
            // played time from 0.3 to 0.9 s.
            assertTrue(out.contains("line opens: PCM_SIGNED 22050.0 Hz, 16 bit, mono"), out);
            assertTrue(out.matches("(?s).*line closes: 0\\.[3-9] s played.*"), out);
        }
    }
}
