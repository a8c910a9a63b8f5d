// Stand-in for the Minecraft game host: a list that refuses nulls.
package net.minecraft.core;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> items;

    private NonNullList(List<E> items) { this.items = items; }

    public static <E> NonNullList<E> m_122779_() { return new NonNullList<>(new ArrayList<>()); }
    /**
     * The list stays growable here; the real sized list is fixed-length, refusing add and remove.
     */
    public static <E> NonNullList<E> m_122780_(int size, E fill) { return new NonNullList<>(new ArrayList<>(Collections.nCopies(size, Objects.requireNonNull(fill)))); }

    @Override public E get(int i) { return items.get(i); }
    @Override public int size() { return items.size(); }
    @Override public E set(int i, E e) { return items.set(i, Objects.requireNonNull(e)); }
    @Override public void add(int i, E e) { items.add(i, Objects.requireNonNull(e)); }
    @Override public E remove(int i) { return items.remove(i); }
}
