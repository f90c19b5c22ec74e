// Stand-in for the game (Minecraft): the in-game HUD. In this version the screen and toasts are reached through Minecraft.
package net.minecraft.client.gui;

public class Gui {
}
