// Stand-in for the Minecraft game host: NBT number tags (1 byte, 2 short, 3 int, 4 long, 5 float, 6 double).
package net.minecraft.nbt;

public record NumericTag(byte type, Number value) implements Tag {
    public byte m_7060_() { return type; }
    public NumericTag m_6426_() { return this; }
    @Override public String toString() { return String.valueOf(value); }
}
