// Stand-in for the Minecraft game host: a screen widget with a position, size and message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x, y, width, height;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x; this.y = y; this.width = width; this.height = height; this.message = message;
    }
    public Component m_6035_() { return message; }
    public void m_93666_(Component message) { this.message = message; }
}
