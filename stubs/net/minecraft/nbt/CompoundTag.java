// Stand-in for the Minecraft game host: NBT compound tag (type 10), a string-keyed map of tags.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Keys keep insertion order here, so iteration and NbtIo output follow put order; the real
     * compound uses a hash map with no set order.
     */
    private final Map<String, Tag> map = new LinkedHashMap<>();

    public byte m_7060_() { return 10; }
    public CompoundTag m_6426_() { CompoundTag c = new CompoundTag(); map.forEach((k, v) -> c.map.put(k, v.m_6426_())); return c; }
    public Set<String> m_128431_() { return map.keySet(); }
    public boolean m_128456_() { return map.isEmpty(); }
    public boolean m_128441_(String key) { return map.containsKey(key); }
    public Tag m_128423_(String key) { return map.get(key); }
    public void m_128473_(String key) { map.remove(key); }
    public Tag m_128365_(String key, Tag value) { return map.put(key, value); }

    private void num(String key, int type, Number v) { map.put(key, new NumericTag((byte) type, v)); }
    public void m_128379_(String key, boolean v) { num(key, 1, (byte) (v ? 1 : 0)); }
    public void m_128376_(String key, short v) { num(key, 2, v); }
    public void m_128405_(String key, int v) { num(key, 3, v); }
    public void m_128356_(String key, long v) { num(key, 4, v); }
    public void m_128350_(String key, float v) { num(key, 5, v); }
    public void m_128347_(String key, double v) { num(key, 6, v); }
    public void m_128359_(String key, String v) { map.put(key, new StringTag(v)); }
    public void m_128388_(String key, long[] v) { map.put(key, new LongArrayTag(v)); }
    public void m_128362_(String key, UUID v) {
        long hi = v.getMostSignificantBits(), lo = v.getLeastSignificantBits();
        map.put(key, new IntArrayTag(new int[]{(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    private Number number(String key) { return map.get(key) instanceof NumericTag n ? n.value() : 0; }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public float m_128457_(String key) { return number(key).floatValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public String m_128461_(String key) { return map.get(key) instanceof StringTag s ? s.value() : ""; }
    public long[] m_128467_(String key) { return map.get(key) instanceof LongArrayTag a ? a.values() : new long[0]; }
    public CompoundTag m_128469_(String key) { return map.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag m_128437_(String key, int elementType) {
        return map.get(key) instanceof ListTag l && (l.isEmpty() || l.getElementType() == elementType) ? l : new ListTag();
    }
    public boolean m_128403_(String key) { return map.get(key) instanceof IntArrayTag a && a.values().length == 4; }
    public UUID m_128342_(String key) {
        int[] a = ((IntArrayTag) map.get(key)).values();
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }
    public CompoundTag m_128391_(CompoundTag other) {
        other.map.forEach((k, v) -> {
            if (v instanceof CompoundTag c && map.get(k) instanceof CompoundTag mine) mine.m_128391_(c);
            else map.put(k, v.m_6426_());
        });
        return this;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && map.equals(c.map); }
    @Override public int hashCode() { return map.hashCode(); }
    @Override public String toString() { return map.toString(); }
}
