/*
 * These tests send mouse events at fixed GUI positions to CustomMusicScreen and check both the
 * live MusicConfig and the config read back from custommusic.json. Eight 0.2-second WAVs, t0 to
 * t7, are made once in the mod's music folder. Each test starts with the first three in the config
 * and a new screen set on Minecraft. The saved helper swaps the config singleton out by reflection
 * to read the file, then puts the live instance back so the screen's later edits still go to it.
 */
package com.renvovik.custommusic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.MouseButtonEvent;

/** The screen at the GUI size the game gives it: list rows from y 32, 20 high; buttons as the README lists them. */
class CustomMusicScreenTest {
    @TempDir
    static Path gameDir;
    /**
     * makeTracks fills this list once with the paths of t0.wav to t7.wav, in that order.
     */
    static List<String> tracks = new ArrayList<>();

    CustomMusicScreen screen;

    @BeforeAll
    static void makeTracks() throws Exception {
        FabricLoader.getInstance().setGameDir(gameDir);
        // musicDir depends on the game directory set just above, so these two calls must run in
        // this order.
        Files.createDirectories(MusicFileStore.musicDir());
        for (int i = 0; i < 8; i++) {
            tracks.add(TestTracks.wav(MusicFileStore.musicDir().resolve("t" + i + ".wav"), 0.2));
        }
    }

    @BeforeEach
    void open() {
        MusicConfig.get().tracks = new ArrayList<>(tracks.subList(0, 3));
        // The screen gets null as its parent here.
        screen = new CustomMusicScreen(null);
        Minecraft.getInstance().setScreen(screen);
    }

    private void click(double x, double y) {
        // Each helper click is a press followed by a release at the same point.
        screen.mouseClicked(new MouseButtonEvent(x, y), false);
        screen.mouseReleased(new MouseButtonEvent(x, y));
    }

    /** The config as custommusic.json holds it now. */
    private static MusicConfig saved() throws ReflectiveOperationException {
        Field instance = MusicConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        MusicConfig current = MusicConfig.get();
        instance.set(null, null);
        MusicConfig saved = MusicConfig.get();
        instance.set(null, current);
        return saved;
    }

    @Test
    void openingMovesOutsideTracksIntoMusicAndDropsGoneOnes() throws Exception {
        Path outside = Files.createDirectories(gameDir.resolve("downloads")).resolve("new.wav");
        TestTracks.wav(outside, 0.2);
        // Opening the screen should move the file from downloads into music, keep t0, and drop the
        // gone.wav path, which was never created.
        MusicConfig.get().tracks = new ArrayList<>(List.of(outside.toString(), tracks.get(0), gameDir.resolve("gone.wav").toString()));
        Minecraft.getInstance().setScreen(new CustomMusicScreen(null));

        List<String> expected = List.of(MusicFileStore.musicDir().resolve("new.wav").toString(), tracks.get(0));
        assertEquals(expected, MusicConfig.get().tracks);
        assertEquals(expected, saved().tracks);
        assertFalse(Files.exists(outside));
    }

    @Test
    void theWheelScrollsAndRemoveSelectedDropsTheRowClicked() throws Exception {
        MusicConfig.get().tracks = new ArrayList<>(tracks);
        Minecraft.getInstance().setScreen(screen = new CustomMusicScreen(null));
        // The vertical amount -1 scrolls the list one row, so the first row (y 32 to 51), clicked
        // at y 42, now holds t1; 344,224 is the button that removes it.
        screen.mouseScrolled(200, 100, 0, -1);
        click(200, 42);
        click(344, 224);

        List<String> expected = new ArrayList<>(tracks);
        expected.remove(1);
        assertEquals(expected, MusicConfig.get().tracks);
        assertEquals(expected, saved().tracks);
        // With nothing selected after the removal, a second press leaves the list unchanged.
        click(344, 224);
        assertEquals(expected, MusicConfig.get().tracks);
    }

    @Test
    void aDragReordersTheRowsAndSavesTheOrder() throws Exception {
        screen.mouseClicked(new MouseButtonEvent(200, 42), false);
        // The press in the first row is dragged 55 px down to y 97, below the third row (y 72 to
        // 91), so t0 moves to the end: t1, t2, t0.
        screen.mouseDragged(new MouseButtonEvent(200, 97), 0, 55);
        screen.mouseReleased(new MouseButtonEvent(200, 97));

        List<String> expected = List.of(tracks.get(1), tracks.get(2), tracks.get(0));
        assertEquals(expected, MusicConfig.get().tracks);
        assertEquals(expected, saved().tracks);
    }

    @Test
    void onOffAndShuffleFlipTheirSettingsAndSaveThem() throws Exception {
        boolean enabled = MusicConfig.get().enabled;
        boolean shuffle = MusicConfig.get().shuffle;
        // 136,224 is the on/off button and 97,193 the shuffle button; each click flips its
        // setting, and the assertions check the saved file.
        click(136, 224);
        click(97, 193);
        assertEquals(!enabled, saved().enabled);
        assertEquals(!shuffle, saved().shuffle);
    }

    @Test
    void aDoubleClickPlaysTheRowAndNextGoesOn() throws Exception {
        MusicConfig.get().enabled = true;
        MusicConfig.get().shuffle = false;
        // Two quick clicks on y 62, the second row, count as a double-click and play t1.
        click(200, 62);
        click(200, 62);
        CustomMusicPlayer player = CustomMusicClient.PLAYER;
        // This ticks the shared client player up to 500 times, 2 ms apart, until t1 is current.
        for (int i = 0; i < 500 && !tracks.get(1).equals(player.getCurrentPath()); i++) {
            player.tick();
            Thread.sleep(2);
        }
        assertEquals(tracks.get(1), player.getCurrentPath());
        // 274,193 is Next; in list order t1 is followed by t2.
        click(274, 193);
        for (int i = 0; i < 500 && !tracks.get(2).equals(player.getCurrentPath()); i++) {
            player.tick();
            Thread.sleep(2);
        }
        assertEquals(tracks.get(2), player.getCurrentPath());
        // Stopping the shared player keeps it from playing on into other tests.
        player.stop();
    }
}
