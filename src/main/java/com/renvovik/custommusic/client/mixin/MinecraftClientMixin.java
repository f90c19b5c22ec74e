/*
 * Hooks the end of every client tick so that the mod's player, not vanilla music, plays background
 * audio, and it reads the config again on each tick.
 */
package com.renvovik.custommusic.client.mixin;

import com.renvovik.custommusic.client.CustomMusicClient;
import com.renvovik.custommusic.client.MusicConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.sounds.MusicManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public class MinecraftClientMixin {

	@Inject(method = "tick", at = @At("TAIL"))
	private void customMusic$onTick(CallbackInfo ci) {
		MusicConfig cfg = MusicConfig.get();
		if (!cfg.enabled || cfg.tracks.isEmpty()) {
			CustomMusicClient.PLAYER.stop();
			return;
		}

		Minecraft client = (Minecraft)(Object)this;
		MusicManager musicManager = client.getMusicManager();
		if (musicManager != null) {
			// Stopping vanilla music on each tick keeps it from playing alongside custom tracks,
			// and the custom player is advanced afterwards.
			musicManager.stopPlaying();
		}
		CustomMusicClient.PLAYER.tick();
	}
}
