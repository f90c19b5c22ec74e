// Stand-in for a sound card, which these machines lack: a javax.sound mixer whose lines take PCM at the pace
// of its frame rate (a 2 s track takes 2 s) and print what they play, pause and at what gain.
package standin;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundDevice extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Stand-in sound device", "Custom Music", "Prints what it plays", "1") { };
    private static final Line.Info LINE = new Line.Info(SourceDataLine.class);
    private static final Mixer MIXER = new Device();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) {
            throw new IllegalArgumentException("Not this device: " + info);
        }
        return MIXER;
    }

    private static void print(String message) {
        System.out.println("[Sound] " + message);
    }

    private static final class Device implements Mixer {
        @Override public Mixer.Info getMixerInfo() { return INFO; }
        @Override public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
        @Override public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        @Override public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
        @Override public Line.Info[] getTargetLineInfo(Line.Info info) { return getTargetLineInfo(); }
        /**
         * This always gives an empty list, even while lines are open, whereas a real mixer lists
         * the source lines open on it.
         */
        @Override public Line[] getSourceLines() { return new Line[0]; }
        @Override public Line[] getTargetLines() { return new Line[0]; }
        @Override public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        @Override public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        @Override public void unsynchronize(Line[] lines) { }
        @Override public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
        @Override public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        @Override public void open() { }
        @Override public void close() { }
        @Override public boolean isOpen() { return true; }
        @Override public Control[] getControls() { return new Control[0]; }
        @Override public boolean isControlSupported(Control.Type type) { return false; }
        @Override public Control getControl(Control.Type type) { throw new IllegalArgumentException("No control " + type); }
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }

        /** PCM source lines only. */
        @Override
        public boolean isLineSupported(Line.Info info) {
            if (!info.getLineClass().isAssignableFrom(Output.class)) {
                return false;
            }
            if (info instanceof DataLine.Info dataInfo) {
                for (AudioFormat format : dataInfo.getFormats()) {
                    if (!format.getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
                            && !format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
                        return false;
                    }
                }
            }
            return true;
        }

        @Override
        public Line getLine(Line.Info info) {
            if (!isLineSupported(info)) {
                throw new IllegalArgumentException("Not supported: " + info);
            }
            return new Output();
        }
    }

    private static final class Output implements SourceDataLine {
        private final FloatControl gain = new FloatControl(FloatControl.Type.MASTER_GAIN, -80f, 6.0206f, 0.01f, -1, 0f, "dB") {
            @Override
            public void setValue(float value) {
                if (value != getValue()) {
                    print(String.format("gain %.1f dB", value));
                }
                super.setValue(value);
            }
        };
        private AudioFormat format;
        private volatile boolean open;
        private volatile boolean running;
        private long frames;

        private String played() {
            return String.format("%.1f s played at %.1f dB", frames / format.getFrameRate(), gain.getValue());
        }

        @Override public void open(AudioFormat format, int bufferSize) { open(format); }
        @Override public void open() { open(new AudioFormat(44100f, 16, 2, true, false)); }
        @Override
        public void open(AudioFormat format) {
            this.format = format;
            this.frames = 0;
            this.open = true;
            print("line opens: " + format);
        }

        /** Takes the bytes as fast as a sound card would play them; nothing is held back, so drain() has nothing to wait for. */
        @Override
        public int write(byte[] bytes, int offset, int length) {
            // A trailing partial frame is dropped, and the return value counts only whole frames;
            // for example, with 44100 Hz 16-bit stereo (4-byte frames), 17642 bytes gives 4410
            // frames, a 100 ms sleep and a return of 17640.
            int count = length / format.getFrameSize();
            try {
                Thread.sleep((long) (count * 1000 / format.getFrameRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            frames += count;
            return count * format.getFrameSize();
        }

        @Override public void drain() { }
        @Override public void flush() { }
        @Override public void start() { running = true; print("line starts"); }
        @Override public void stop() { if (running) { running = false; print("line stops: " + played()); } }
        @Override public boolean isRunning() { return running; }
        @Override public boolean isActive() { return running; }
        @Override public AudioFormat getFormat() { return format; }
        /**
         * The buffer holds a tenth of a second, which is 17640 bytes at 44100 Hz with 4-byte
         * frames, and available() always reports all of it as free.
         */
        @Override public int getBufferSize() { return format.getFrameSize() * (int) format.getFrameRate() / 10; }
        @Override public int available() { return getBufferSize(); }
        @Override public int getFramePosition() { return (int) frames; }
        @Override public long getLongFramePosition() { return frames; }
        @Override public long getMicrosecondPosition() { return (long) (frames * 1e6 / format.getFrameRate()); }
        @Override public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        @Override public Line.Info getLineInfo() { return LINE; }
        @Override public boolean isOpen() { return open; }
        @Override public Control[] getControls() { return new Control[] {gain}; }
        @Override public boolean isControlSupported(Control.Type type) { return type == FloatControl.Type.MASTER_GAIN; }
        /**
         * Listeners are ignored, so no OPEN, START, STOP or CLOSE LineEvent ever reaches them,
         * unlike on a real line.
         */
        @Override public void addLineListener(LineListener listener) { }
        @Override public void removeLineListener(LineListener listener) { }

        @Override
        public Control getControl(Control.Type type) {
            if (!isControlSupported(type)) {
                throw new IllegalArgumentException("No control " + type);
            }
            return gain;
        }

        @Override
        public void close() {
            if (open) {
                open = false;
                running = false;
                print("line closes: " + played());
            }
        }
    }
}
