// Stand-in for Forge: an optional value resolved on first use.
package net.minecraftforge.common.util;

import java.util.Optional;

public class LazyOptional<T> {
    private static final LazyOptional<Void> EMPTY = new LazyOptional<>(null);
    private final NonNullSupplier<T> supplier;
    private T value;

    private LazyOptional(NonNullSupplier<T> supplier) { this.supplier = supplier; }

    public static <T> LazyOptional<T> of(NonNullSupplier<T> supplier) { return supplier == null ? empty() : new LazyOptional<>(supplier); }

    @SuppressWarnings("unchecked")
    public static <T> LazyOptional<T> empty() { return (LazyOptional<T>) EMPTY; }

    private synchronized T value() {
        // Forge throws if the supplier gives null; here null is retried on each call.
        if (value == null && supplier != null) value = supplier.get();
        return value;
    }

    public boolean isPresent() { return value() != null; }
    public Optional<T> resolve() { return Optional.ofNullable(value()); }
    public T orElse(T other) { T v = value(); return v != null ? v : other; }

    public void ifPresent(NonNullConsumer<? super T> consumer) {
        T v = value();
        if (v != null) consumer.accept(v);
    }

    /**
     * Applies f at once; Forge defers it until the result is used.
     */
    public <U> LazyOptional<U> map(NonNullFunction<? super T, ? extends U> f) {
        T v = value();
        if (v == null) return empty();
        U u = f.apply(v);
        return u == null ? empty() : new LazyOptional<>(() -> u);
    }
}
