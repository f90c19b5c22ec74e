package com.renvovik.custommusic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.fabricmc.loader.api.FabricLoader;

/**
 * These tests check MusicFileStore.moveIntoMusicFolder, using one temporary folder as the source
 * and another as the game directory, whose music subfolder is the target. The method returns the
 * new path, removes the source, and on a name clash picks a new name rather than overwriting. A
 * source that does not exist gives null.
 */
class MusicFileStoreTest {
    @TempDir
    static Path gameDir;
    /**
     * A second, separate directory makes sure the source lies outside the game directory.
     */
    @TempDir
    static Path downloads;

    @BeforeAll
    static void useGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void movesTheFileIntoMusicAndNamesAClashAnew() throws Exception {
        Path first = Files.writeString(downloads.resolve("song.mp3"), "first");
        assertEquals(gameDir.resolve("music/song.mp3").toString(), MusicFileStore.moveIntoMusicFolder(first.toString()));
        assertFalse(Files.exists(first));

        // With song.mp3 already in music, the new file goes to "song (2).mp3" and the first file
        // keeps its contents.
        Path second = Files.writeString(downloads.resolve("song.mp3"), "second");
        String moved = MusicFileStore.moveIntoMusicFolder(second.toString());
        assertEquals(gameDir.resolve("music/song (2).mp3").toString(), moved);
        assertEquals("second", Files.readString(Path.of(moved)));
        assertEquals("first", Files.readString(gameDir.resolve("music/song.mp3")));
        assertFalse(Files.exists(second));
    }

    @Test
    void aSourceThatDoesNotExistGivesNull() {
        // nothing.wav is never created.
        assertNull(MusicFileStore.moveIntoMusicFolder(downloads.resolve("nothing.wav").toString()));
    }
}
