// Stand-in for the game (Minecraft): the sound categories whose volumes the options hold.
package net.minecraft.sounds;

public enum SoundSource { MUSIC }
