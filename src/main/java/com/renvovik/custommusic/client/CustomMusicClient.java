/*
 * Registers a key binding, defaulting to M under a custommusic category, and an end-of-client-tick
 * listener that handles its presses. Each press builds a CustomMusicScreen and installs it through
 * ScreenAccess, but only when ScreenAccess.getScreen returns null.
 */
package com.renvovik.custommusic.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

public class CustomMusicClient implements ClientModInitializer {

    /**
     * A single static player instance, created when this class is loaded.
     */
    public static final CustomMusicPlayer PLAYER = new CustomMusicPlayer();

    private static KeyMapping openMenuKey;

    @Override
    public void onInitializeClient() {
        KeyMapping.Category category = KeyMapping.Category.register(
                Identifier.fromNamespaceAndPath("custommusic", "main"));

        openMenuKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.custommusic.open_menu",
                InputConstants.Type.KEYSYM,
                GLFW.GLFW_KEY_M,
                category
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The loop consumes every press queued since the last tick, and each press repeats the
            // null-screen check before opening anything.
            while (openMenuKey.consumeClick()) {
                Minecraft mc = Minecraft.getInstance();
                if (ScreenAccess.getScreen(mc) == null) {
                    ScreenAccess.setScreen(mc, new CustomMusicScreen(null));
                }
            }
        });
    }
}
