/*
 * Plays the configured track list's audio files on a background daemon thread, while repeated
 * calls to tick advance a small state machine on the caller's thread. In order, tick stops
 * playback when disabled or empty, refreshes the volume while a thread is alive, and clears a
 * finished thread, starting a gap unless a forced track is waiting. It then starts any forced
 * track, counts the gap down, and only then picks the next track. next, play and previous do not
 * start audio themselves: they signal the running thread to stop and leave the chosen path in
 * forcedNextPath for tick to start. The two threads share stopRequested, paused and currentLine.
 */
package com.renvovik.custommusic.client;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public class CustomMusicPlayer {
    /**
     * Number of tick calls of silence between tracks, and the delay applied after a missing file.
     */
    private static final int GAP_TICKS = 100;
    private static final int READ_BUFFER_BYTES = 4096;

    private final Random random = new Random();
    private final List<String> shuffledQueue = new ArrayList<>();
    /**
     * Paths in the order they were chosen; in shuffle mode previous walks back through this list.
     */
    private final List<String> history = new ArrayList<>();

    private Thread playbackThread;
    private final AtomicBoolean stopRequested = new AtomicBoolean(false);
    /**
     * Written by the playback thread once its line is open and cleared when it closes, then read
     * from the caller's thread for volume, pause and stop.
     */
    private volatile SourceDataLine currentLine;
    private volatile boolean paused = false;
    private String currentPath;
    private int gapTimer = 0;
    /**
     * Set by next, play and previous; consumed by tick once the old thread has died.
     */
    private String forcedNextPath;

    public void tick() {
        MusicConfig config = MusicConfig.get();
        if (!config.enabled || config.tracks.isEmpty()) {
            stop();
            return;
        }

        if (playbackThread != null && playbackThread.isAlive()) {
            SourceDataLine line = currentLine;
            if (line != null) applyVolume(line);
            return;
        }

        // The thread has ended. This tick only clears it, so a forced track starts on the
        // following call, while natural track endings wait GAP_TICKS more calls first.
        if (playbackThread != null) {
            playbackThread = null;
            if (forcedNextPath == null) {
                gapTimer = GAP_TICKS;
            }
            return;
        }

        if (forcedNextPath != null) {
            String path = forcedNextPath;
            forcedNextPath = null;
            startPlaying(path);
            return;
        }

        if (gapTimer > 0) {
            gapTimer--;
            return;
        }

        playNext(config);
    }

    private void playNext(MusicConfig config) {
        String path;
        if (config.shuffle) {
            // The queue is refilled only once it runs out, so every track plays once before any
            // repeats.
            if (shuffledQueue.isEmpty()) {
                shuffledQueue.addAll(config.tracks);
                Collections.shuffle(shuffledQueue, random);
            }
            if (shuffledQueue.isEmpty()) return;
            path = shuffledQueue.remove(0);
        } else {
            path = sequentialNeighbor(config, 1);
            if (path == null) return;
        }
        history.add(path);
        startPlaying(path);
    }

    private String sequentialNeighbor(MusicConfig config, int direction) {
        List<String> tracks = config.tracks;
        if (tracks.isEmpty()) return null;
        int idx = tracks.indexOf(currentPath);
        if (idx < 0) {
            return direction >= 0 ? tracks.get(0) : tracks.get(tracks.size() - 1);
        }
        // Adding size before the second modulo keeps negative steps in range: with 3 tracks, idx 0
        // and direction -1 give ((-1 % 3) + 3) % 3 = 2, the last track.
        int nextIdx = ((idx + direction) % tracks.size() + tracks.size()) % tracks.size();
        return tracks.get(nextIdx);
    }

    private void startPlaying(String path) {
        File file = new File(path);
        // currentPath is updated even for a missing file, so sequential mode moves past it on the
        // next pick instead of retrying it.
        currentPath = path;
        if (!file.exists()) {
            System.err.println("[CustomMusic] Missing track, skipping: " + path);
            gapTimer = GAP_TICKS;
            return;
        }
        paused = false;
        // The stop flag is cleared before the new thread starts; a request left over from the
        // previous track would otherwise end the new one at once.
        stopRequested.set(false);
        playbackThread = new Thread(() -> playFile(file, path), "CustomMusic-Playback");
        playbackThread.setDaemon(true);
        playbackThread.start();
        showNowPlayingToast(file);
    }

    public void next() {
        MusicConfig config = MusicConfig.get();
        if (config.tracks.isEmpty()) return;

        String path;
        if (config.shuffle) {
            if (shuffledQueue.isEmpty()) {
                shuffledQueue.addAll(config.tracks);
                // The current track is left out of the refilled queue so it cannot be picked
                // straight away. With a single track the queue would then be empty, so that track
                // is put back.
                shuffledQueue.remove(currentPath);
                Collections.shuffle(shuffledQueue, random);
                if (shuffledQueue.isEmpty()) shuffledQueue.add(currentPath);
            }
            path = shuffledQueue.remove(0);
        } else {
            path = sequentialNeighbor(config, 1);
            if (path == null) return;
        }
        history.add(path);
        interruptCurrent();
        forcedNextPath = path;
    }

    public void play(String path) {
        MusicConfig config = MusicConfig.get();
        // Paths not in the configured list are ignored; removing the path from the shuffle queue
        // stops it from playing again later in the same round.
        if (!config.tracks.contains(path)) return;
        shuffledQueue.remove(path);
        history.add(path);
        interruptCurrent();
        forcedNextPath = path;
    }

    public void previous() {
        MusicConfig config = MusicConfig.get();
        String path;
        if (config.shuffle) {
            // The last history entry is the current track, so at least two entries are needed to
            // find an earlier one to go back to.
            if (history.size() < 2) return;
            history.remove(history.size() - 1);
            path = history.get(history.size() - 1);
        } else {
            path = sequentialNeighbor(config, -1);
            if (path == null) return;
            // Sequential steps backward are recorded too, which keeps history in play order for a
            // later switch to shuffle.
            history.add(path);
        }
        interruptCurrent();
        forcedNextPath = path;
    }

    public void togglePause() {
        SourceDataLine line = currentLine;
        // Does nothing until the playback thread has opened its line. While paused is true, the
        // read loop in playFile also sleeps instead of writing.
        if (line == null) return;
        if (paused) {
            line.start();
            paused = false;
        } else {
            line.stop();
            paused = true;
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    public String getCurrentTrackDisplayName() {
        if (currentPath == null) return null;
        String name = new File(currentPath).getName();
        int dot = name.lastIndexOf('.');
        // The extension is cut at the last dot, but only when that dot is not the first character:
        // "song.mp3" gives "song", while ".wav" stays unchanged.
        return dot > 0 ? name.substring(0, dot) : name;
    }

    private void interruptCurrent() {
        // The flag is checked by the playback loop before and after each buffer; the open line is
        // stopped as well.
        stopRequested.set(true);
        SourceDataLine line = currentLine;
        if (line != null) line.stop();
    }

    private void showNowPlayingToast(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot > 0) name = name.substring(0, dot);
        Minecraft mc = Minecraft.getInstance();
        ToastManager toastManager = getToastManager(mc);
        if (toastManager == null) return;
        SystemToast.add(
                toastManager,
                SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                Component.literal("Now Playing"),
                Component.literal(name)
        );
    }

    // Looked up reflectively: the toast manager accessor lives on Gui or on Minecraft depending on the game version.
    private static ToastManager getToastManager(Minecraft mc) {
        try {
            return (ToastManager)
                    mc.gui.getClass().getMethod("toastManager").invoke(mc.gui);
        } catch (Exception ignoredGui) {
        }
        try {
            return (ToastManager)
                    mc.getClass().getMethod("getToastManager").invoke(mc);
        } catch (Exception ignoredMc) {
        }
        // Both reflective lookups failed, so showNowPlayingToast gets null and shows no toast.
        System.err.println("[CustomMusic] Could not locate ToastManager on this Minecraft version - Now Playing toast will be skipped.");
        return null;
    }

    private void playFile(File file, String path) {
        try (AudioInputStream rawStream = AudioSystem.getAudioInputStream(file)) {
            AudioFormat baseFormat = rawStream.getFormat();
            // Any decodable input is converted to 16-bit signed little-endian PCM. Each frame
            // holds two bytes per channel, so a stereo frame is 4 bytes, and the frame rate equals
            // the sample rate.
            AudioFormat pcmFormat = new AudioFormat(
                    AudioFormat.Encoding.PCM_SIGNED,
                    baseFormat.getSampleRate(),
                    16,
                    baseFormat.getChannels(),
                    baseFormat.getChannels() * 2,
                    baseFormat.getSampleRate(),
                    false
            );

            try (AudioInputStream pcmStream = AudioSystem.getAudioInputStream(pcmFormat, rawStream)) {
                DataLine.Info info = new DataLine.Info(SourceDataLine.class, pcmFormat);
                try (SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info)) {
                    line.open(pcmFormat);
                    applyVolume(line);
                    line.start();
                    // currentLine is published only after the line has been opened and started, so
                    // the caller's thread never sees a half-prepared line.
                    currentLine = line;

                    // A 4096-byte buffer holds 1024 stereo frames per write.
                    byte[] buffer = new byte[READ_BUFFER_BYTES];
                    int read;
                    while (!stopRequested.get() && (read = pcmStream.read(buffer)) != -1) {
                        // While paused, the loop sleeps in 50 ms steps without writing. A stop
                        // request also ends the wait, so a track can be skipped while it is
                        // paused.
                        while (paused && !stopRequested.get()) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                // The interrupt status is restored before returning, and the
                                // try-with-resources blocks still close the line and streams.
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                        if (stopRequested.get()) break;
                        line.write(buffer, 0, read);
                    }
                    line.drain();
                } finally {
                    // Cleared however the loop ends, so the caller's thread stops touching a line
                    // that is closing.
                    currentLine = null;
                }
            }
        } catch (UnsupportedAudioFileException | IOException | LineUnavailableException e) {
            // Any failure ends the thread quietly after logging. tick then sees the dead thread
            // and moves on as if the track had finished.
            System.err.println("[CustomMusic] Could not play '" + path + "' (only WAV/MP3/OGG are supported): " + e.getMessage());
        } catch (Exception e) {
            System.err.println("[CustomMusic] Error playing '" + path + "': " + e.getMessage());
        }
    }

    private void applyVolume(SourceDataLine line) {
        try {
            if (line.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                FloatControl gain = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);
                float musicVolume = Minecraft.getInstance().options.getFinalSoundSourceVolume(SoundSource.MUSIC);
                float dB;
                // A near-zero volume is mapped to the control's minimum, because log10 of zero is
                // negative infinity.
                if (musicVolume <= 0.0001f) {
                    dB = gain.getMinimum();
                } else {
                    // Linear volume becomes decibels: 1.0 gives 0 dB, and 0.5 gives about -6.02
                    // dB.
                    dB = (float) (20.0 * Math.log10(musicVolume));
                }
                // The result is clamped to the control's range, since setValue rejects values
                // outside it.
                dB = Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), dB));
                gain.setValue(dB);
            }
        } catch (Exception ignored) {
        }
    }

    public void stop() {
        stopRequested.set(true);
        SourceDataLine line = currentLine;
        if (line != null) line.stop();
        // Clears any pending gap countdown. The thread ends on its own once it sees the stop flag.
        gapTimer = 0;
    }

    public boolean isActive() {
        // Still true while paused, because the thread is alive and sleeping.
        return playbackThread != null && playbackThread.isAlive();
    }
}
