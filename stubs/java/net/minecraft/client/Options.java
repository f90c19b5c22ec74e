// Stand-in for the game (Minecraft): the player's options; here only the sound volumes (0 to 1).
package net.minecraft.client;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    private final Map<SoundSource, Float> volumes = new EnumMap<>(SoundSource.class);

    public float getFinalSoundSourceVolume(SoundSource source) {
        return volumes.getOrDefault(source, 1.0f);
    }

    /** Set by the host's "volume" command. */
    public void setSoundSourceVolume(SoundSource source, float volume) {
        volumes.put(source, volume);
    }
}
