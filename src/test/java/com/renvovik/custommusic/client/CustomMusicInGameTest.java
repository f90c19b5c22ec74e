/*
 * Each test starts its own game process with a fresh temporary game directory, sends it commands
 * and keeps everything it printed. The tests then check that output: the screen titles in the
 * order they appeared, the key mapping line, and the order of music, toast and line events. No
 * state carries over between tests because each call to play starts a new process.
 */
package com.renvovik.custommusic.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod as the game loads it: the stand-in host in a child JVM, mixins applied, fed typed commands. */
class CustomMusicInGameTest {
    /**
     * This is an instance field, so JUnit gives every test its own empty directory.
     */
    @TempDir
    Path gameDir;

    private String play(String... commands) throws Exception {
        // The child uses this JVM's own java binary and class path, so it sees the test and mod
        // classes; stderr is merged into stdout so that one read collects all output.
        Process game = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "standin.Launch", "--gameDir", gameDir.toString())
                .redirectErrorStream(true).start();
        try (Writer input = new OutputStreamWriter(game.getOutputStream())) {
            // Commands go one per line and a final quit is appended; try-with-resources flushes
            // them and closes the child's stdin.
            input.write(String.join("\n", commands) + "\nquit\n");
        }
        // readAllBytes blocks until the child closes its output, so by the time waitFor runs the
        // process is normally ending.
        String out = new String(game.getInputStream().readAllBytes());
        // This fails the test if the child has not exited within 60 seconds.
        assertTrue(game.waitFor(60, TimeUnit.SECONDS));
        return out;
    }

    private static List<String> screens(String out) {
        // The prefix "[Game] Screen: " is 15 characters long, so substring(15) keeps just the
        // title, for example "none" once a screen has closed.
        return out.lines().filter(line -> line.startsWith("[Game] Screen: ")).map(line -> line.substring(15)).toList();
    }

    private static void assertInOrder(String out, String... parts) {
        int at = 0;
        for (String part : parts) {
            // Each search starts at the position of the previous match, so the parts must appear
            // in the order given; a missing part gives -1 and fails the assertion below.
            at = out.indexOf(part, at);
            assertTrue(at >= 0, "'" + part + "' in order in:\n" + out);
        }
    }

    @Test
    void mOpensTheScreenOnceAndDoneClosesIt() throws Exception {
        // The second M press must not open a second screen, and the click after the wait closes
        // the screen, which leaves exactly two titles.
        String out = play("key m", "key m", "wait 0.3", "click 240 252");
        assertTrue(out.contains("[Loader] Key mapping: key.custommusic.open_menu on key M in custommusic:main"), out);
        assertEquals(List.of("Custom Music", "none"), screens(out), out);
    }

    @Test
    void soundOptionsOpensCustomMusicWhoseDoneGoesBack() throws Exception {
        // The click at 400,16 on the options page opens Custom Music; the click at 240,252 then
        // leads back to the options page, not to no screen.
        String out = play("options", "click 400 16", "click 240 252");
        assertEquals(List.of("Music & Sound Options", "Custom Music", "Music & Sound Options"), screens(out), out);
    }

    @Test
    void customMusicOnSilencesTheGameAndPlaysTheTracksUntilOff() throws Exception {
        // The track is 5 seconds long, so it is still playing when the second click comes about a
        // second later.
        String track = TestTracks.wav(Files.createDirectories(gameDir.resolve("music")).resolve("first.wav"), 5);
        Files.createDirectories(gameDir.resolve("config"));
        // The mod starts off, in list order, with a single track, so the toast name is known in
        // advance.
        Files.writeString(gameDir.resolve("config/custommusic.json"),
                "{\"enabled\": false, \"shuffle\": false, \"tracks\": [\"" + track + "\"]}");

        // The first 2.5 s wait lets the game's own music start; the same click at 136,224 turns
        // custom music on and then off again.
        String out = play("wait 2.5", "key m", "click 136 224", "wait 1", "click 136 224", "wait 2.5");
        assertInOrder(out, "The game's own music starts", "The game's own music stops", "[Toast] Now Playing: first",
                "line starts", "line stops", "The game's own music starts");
    }
}
