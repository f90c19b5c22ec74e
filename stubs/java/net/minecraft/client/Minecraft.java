// Stand-in for the game (Minecraft): the one client, with its options, font, current screen, music and toasts.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.MusicManager;

/**
 * The GUI size is fixed at 480 by 270, unlike the real game's size taken from the window; a tick
 * only advances the music, then fires END_CLIENT_TICK.
 */
public class Minecraft {
    /** The GUI's size, in GUI pixels. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static final Minecraft INSTANCE = new Minecraft();

    public final Gui gui = new Gui();
    public final Options options = new Options();
    public final Font font = new Font();
    public Screen screen;
    private final MusicManager musicManager = new MusicManager();
    private final ToastManager toastManager = new ToastManager();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public MusicManager getMusicManager() {
        return musicManager;
    }

    public ToastManager getToastManager() {
        return toastManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
        System.out.println("[Game] Screen: " + (screen == null ? "none" : screen.getTitle().getString()));
    }

    public void tick() {
        musicManager.tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }
}
