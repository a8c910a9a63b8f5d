// Stand-in for the Minecraft game host: the GUI font (nothing is drawn).
package net.minecraft.client.gui;

public class Font {
    public Font() {}
}
