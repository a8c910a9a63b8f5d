// Stand-in for the Minecraft game host: chat colours and formats.
package net.minecraft;

public enum ChatFormatting { AQUA, LIGHT_PURPLE, DARK_GRAY }
