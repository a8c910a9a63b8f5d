// Stand-in for the Minecraft game host: a text component with formatting and appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text) { this.text = text; }

    public MutableComponent m_130940_(ChatFormatting f) { style.add(f); return this; }
    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public String getString() {
        StringBuilder sb = new StringBuilder(text);
        for (Component c : siblings) sb.append(c.getString());
        return sb.toString();
    }

    /**
     * Returns the plain text, unlike Minecraft's components, whose toString gives a debug form
     * with content, style and siblings.
     */
    @Override public String toString() { return getString(); }
}
