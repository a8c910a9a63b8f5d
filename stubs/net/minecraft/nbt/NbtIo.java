// Stand-in for the Minecraft game host: a simple binary form for NBT (type byte, then the payload).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public final class NbtIo {
    private NbtIo() {}

    public static void write(Tag tag, DataOutput out) {
        try { out.writeByte(tag.m_7060_()); payload(tag, out); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public static Tag read(DataInput in) {
        try { return payload(in.readByte(), in); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    private static void str(String s, DataOutput out) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8); out.writeInt(b.length); out.write(b);
    }

    private static String str(DataInput in) throws IOException {
        byte[] b = new byte[in.readInt()]; in.readFully(b); return new String(b, StandardCharsets.UTF_8);
    }

    /**
     * This form is not real NBT: strings carry an int byte count of plain UTF-8 instead of a
     * short-length modified UTF-8, compounds are count-prefixed rather than closed by an end tag,
     * and each list element repeats its own type byte, so bytes cannot be exchanged with the real
     * format.
     */
    private static void payload(Tag tag, DataOutput out) throws IOException {
        if (tag instanceof CompoundTag c) {
            out.writeInt(c.m_128431_().size());
            for (String k : c.m_128431_()) { str(k, out); write(c.m_128423_(k), out); }
        } else if (tag instanceof ListTag l) {
            out.writeInt(l.size());
            for (Tag t : l) write(t, out);
        } else if (tag instanceof StringTag s) str(s.value(), out);
        else if (tag instanceof LongArrayTag a) { long[] v = a.values(); out.writeInt(v.length); for (long x : v) out.writeLong(x); }
        else if (tag instanceof IntArrayTag a) { int[] v = a.values(); out.writeInt(v.length); for (int x : v) out.writeInt(x); }
        else if (tag instanceof NumericTag n) {
            switch (n.type()) {
                case 1 -> out.writeByte(n.value().byteValue());
                case 2 -> out.writeShort(n.value().shortValue());
                case 3 -> out.writeInt(n.value().intValue());
                case 4 -> out.writeLong(n.value().longValue());
                case 5 -> out.writeFloat(n.value().floatValue());
                default -> out.writeDouble(n.value().doubleValue());
            }
        }
    }

    private static Tag payload(byte type, DataInput in) throws IOException {
        switch (type) {
            case 10 -> { CompoundTag c = new CompoundTag(); int n = in.readInt(); for (int i = 0; i < n; i++) { String k = str(in); c.m_128365_(k, read(in)); } return c; }
            case 9 -> { ListTag l = new ListTag(); int n = in.readInt(); for (int i = 0; i < n; i++) l.add(read(in)); return l; }
            case 8 -> { return new StringTag(str(in)); }
            case 12 -> { long[] v = new long[in.readInt()]; for (int i = 0; i < v.length; i++) v[i] = in.readLong(); return new LongArrayTag(v); }
            case 11 -> { int[] v = new int[in.readInt()]; for (int i = 0; i < v.length; i++) v[i] = in.readInt(); return new IntArrayTag(v); }
            case 1 -> { return new NumericTag(type, in.readByte()); }
            case 2 -> { return new NumericTag(type, in.readShort()); }
            case 3 -> { return new NumericTag(type, in.readInt()); }
            case 4 -> { return new NumericTag(type, in.readLong()); }
            case 5 -> { return new NumericTag(type, in.readFloat()); }
            case 6 -> { return new NumericTag(type, in.readDouble()); }
            default -> throw new IOException("Unknown tag type " + type);
        }
    }
}
