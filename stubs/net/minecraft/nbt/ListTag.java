// Stand-in for the Minecraft game host: NBT list tag (type 9).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public byte m_7060_() { return 9; }
    public byte getElementType() { return items.isEmpty() ? 0 : items.get(0).m_7060_(); }
    public ListTag m_6426_() { ListTag c = new ListTag(); for (Tag t : items) c.items.add(t.m_6426_()); return c; }
    public CompoundTag m_128728_(int index) { return index >= 0 && index < items.size() && items.get(index) instanceof CompoundTag c ? c : new CompoundTag(); }
    @Override public Tag get(int index) { return items.get(index); }
    @Override public int size() { return items.size(); }
    @Override public Tag set(int index, Tag t) { return items.set(index, java.util.Objects.requireNonNull(t)); }
    /**
     * Any tag type is accepted here; the real list rejects an element whose type differs from
     * those already held.
     */
    @Override public void add(int index, Tag t) { items.add(index, java.util.Objects.requireNonNull(t)); }
    @Override public Tag remove(int index) { return items.remove(index); }
}
