// Stand-in for the Minecraft game host: a key binding whose presses the host queues with click().
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private int clicks;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name; this.type = type; this.keyCode = keyCode; this.category = category;
    }
    public boolean m_90859_() { if (clicks == 0) return false; clicks--; return true; }
    public void click() { clicks++; }
    public String toString() { return name + " (" + type + " " + keyCode + ", " + category + ")"; }
}
