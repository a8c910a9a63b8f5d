// Stand-in for the Minecraft game host: NBT string tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public byte m_7060_() { return 8; }
    public StringTag m_6426_() { return this; }
    @Override public String toString() { return '"' + value + '"'; }
}
