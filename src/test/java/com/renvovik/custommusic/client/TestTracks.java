/*
 * Writes silent WAV files of a given length in seconds for the tests and returns each file's path
 * as a string.
 */
package com.renvovik.custommusic.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Path;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/** Writes short WAV tracks for the tests. */
final class TestTracks {
    private TestTracks() {}

    static String wav(Path file, double seconds) throws IOException {
        // The format is 8000 Hz, 16-bit, one channel, signed and little-endian.
        AudioFormat format = new AudioFormat(8000f, 16, 1, true, false);
        // A frame is one sample here: 0.3 s gives 2400 frames, and the cast drops any fraction.
        int frames = (int) (8000 * seconds);
        // Each frame takes 2 zero bytes, so 2400 frames need 4800 bytes.
        AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[frames * 2]), format, frames);
        AudioSystem.write(silence, AudioFileFormat.Type.WAVE, file.toFile());
        return file.toString();
    }
}
