// Stand-in for the Minecraft game host: NBT int array tag (type 11), also how UUIDs are stored.
package net.minecraft.nbt;

import java.util.Arrays;

public final class IntArrayTag implements Tag {
    private final int[] data;
    public IntArrayTag(int[] data) { this.data = data.clone(); }
    public int[] values() { return data.clone(); }
    public byte m_7060_() { return 11; }
    public IntArrayTag m_6426_() { return new IntArrayTag(data); }
    @Override public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return Arrays.toString(data); }
}
