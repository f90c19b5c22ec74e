// Stand-in for the game (Minecraft): the game's own music. It starts by itself a while after it stopped,
// and only prints what it does, since this stand-in has no music of its own.
package net.minecraft.client.sounds;

public class MusicManager {
    private static final int DELAY_TICKS = 40;

    private int delay = DELAY_TICKS;
    private boolean playing;

    public void tick() {
        if (!playing && --delay <= 0) {
            playing = true;
            System.out.println("[Game] The game's own music starts");
        }
    }

    public void stopPlaying() {
        if (playing) {
            playing = false;
            System.out.println("[Game] The game's own music stops");
        }
        delay = DELAY_TICKS;
    }
}
