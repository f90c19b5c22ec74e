package com.renvovik.custommusic.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

/**
 * Small helpers that read/write the active Minecraft screen via reflection, so the code
 * works whether the screen is managed by {@code Minecraft.gui} or directly by
 * {@code Minecraft}.
 */
public final class ScreenAccess {
    private ScreenAccess() {}

    /** Sets the current screen, preferring {@code gui.setScreen}, then {@code Minecraft.setScreen}. */
    public static void setScreen(Minecraft mc, Screen screen) {
        try {
            // getMethod finds only public methods. Any failure, including a null gui or an
            // exception from the call, falls through to the second attempt.
            Method m = mc.gui.getClass().getMethod("setScreen", Screen.class);
            m.invoke(mc.gui, screen);
            return;
        } catch (Exception ignored) {
            // fall back to the method on Minecraft itself
        }
        try {
            Method m = mc.getClass().getMethod("setScreen", Screen.class);
            m.invoke(mc, screen);
        } catch (Exception e) {
            // When both attempts fail the screen is left unchanged; the failure is only logged.
            System.err.println("[CustomMusic] Could not set screen on this Minecraft version: " + e.getMessage());
        }
    }

    /** Reads the current screen, preferring {@code gui.screen()}, then the {@code Minecraft.screen} field. */
    public static Screen getScreen(Minecraft mc) {
        // Returns null when neither lookup works, which callers cannot tell apart from no screen
        // being open.
        try {
            Method m = mc.gui.getClass().getMethod("screen");
            return (Screen) m.invoke(mc.gui);
        } catch (Exception ignored) {
            // fall back to the field on Minecraft itself
        }
        try {
            Field f = mc.getClass().getField("screen");
            return (Screen) f.get(mc);
        } catch (Exception e) {
            System.err.println("[CustomMusic] Could not read current screen on this Minecraft version: " + e.getMessage());
            return null;
        }
    }
}
