// Stand-in for the Minecraft game host: input constants (key code types).
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {}
    public enum Type { KEYSYM }
}
