// Stand-in for the game (Minecraft): shows toasts; here each is printed as a line.
package net.minecraft.client.gui.components.toasts;

public class ToastManager {
    public void addToast(SystemToast toast) {
        System.out.println("[Toast] " + toast.title().getString() + ": " + toast.message().getString());
    }
}
