// Stand-in for the Minecraft game host: NBT long array tag (type 12).
package net.minecraft.nbt;

import java.util.Arrays;

public final class LongArrayTag implements Tag {
    private final long[] data;
    /**
     * Copies arrays in and out; the real tag shares them.
     */
    public LongArrayTag(long[] data) { this.data = data.clone(); }
    public long[] values() { return data.clone(); }
    public byte m_7060_() { return 12; }
    public LongArrayTag m_6426_() { return new LongArrayTag(data); }
    @Override public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(data, t.data); }
    @Override public int hashCode() { return Arrays.hashCode(data); }
    @Override public String toString() { return Arrays.toString(data); }
}
