// Stand-in for the Minecraft game host: a registry value with its key.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public record Holder<T>(T value, ResourceKey<T> key) {
    public static <T> Holder<T> direct(T value, ResourceKey<T> key) { return new Holder<>(value, key); }
    public Optional<ResourceKey<T>> m_203543_() { return Optional.ofNullable(key); }
}
