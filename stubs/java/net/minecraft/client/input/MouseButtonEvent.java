// Stand-in for the game (Minecraft): where a mouse button went down, moved or came up, in GUI pixels.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y) {
}
