/*
 * Adds a "Custom Music..." button to the sound options screen that opens the custom music screen
 * and passes the sound screen into it.
 */
package com.renvovik.custommusic.client.mixin;

import com.renvovik.custommusic.client.CustomMusicScreen;
import com.renvovik.custommusic.client.ScreenAccess;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.options.SoundOptionsScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(OptionsSubScreen.class)
public abstract class SoundOptionsScreenMixin extends Screen {

	protected SoundOptionsScreenMixin(Screen previous, Options options, Component title) {
		super(title);
	}

	@Inject(method = "init", at = @At("TAIL"))
	private void customMusic$addButton(CallbackInfo ci) {
		// The mixin applies to every OptionsSubScreen, so this check puts the button on the sound
		// options screen only; casting through Object lets the check compile against the mixin
		// type.
		if (!((Object) this instanceof SoundOptionsScreen)) {
			return;
		}

        this.addRenderableWidget(
            Button.builder(Component.literal("Custom Music..."), b -> ScreenAccess.setScreen(this.minecraft, new CustomMusicScreen(this)))
                .bounds(this.width - 154, 6, 150, 20)
                .build()
        );
	}
}
