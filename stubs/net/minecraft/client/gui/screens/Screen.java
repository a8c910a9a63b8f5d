// Stand-in for the Minecraft game host: a GUI screen holding widgets (nothing is drawn).
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_, f_96544_;
    private final List<AbstractWidget> children = new ArrayList<>();

    protected Screen(Component title) { this.f_96539_ = title; }
    public void m_6575_(Minecraft minecraft, int width, int height) {
        // Makes a new Font on each init, where Minecraft reuses the client's own font.
        f_96541_ = minecraft; f_96547_ = new Font(); f_96543_ = width; f_96544_ = height;
        children.clear();
        m_7856_();
    }
    protected void m_7856_() {}
    protected <T extends AbstractWidget> T m_142416_(T widget) { children.add(widget); return widget; }
    public void m_7379_() { f_96541_.m_91152_(null); }
    public List<AbstractWidget> children() { return children; }
}
