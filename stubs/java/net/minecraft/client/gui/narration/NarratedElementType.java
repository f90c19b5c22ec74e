// Stand-in for the game (Minecraft): the parts of a widget that the narrator reads.
package net.minecraft.client.gui.narration;

public enum NarratedElementType { TITLE }
