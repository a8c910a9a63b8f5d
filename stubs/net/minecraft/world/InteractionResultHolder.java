// Stand-in for the Minecraft game host: InteractionResultHolder (an outcome with its value).
package net.minecraft.world;

public record InteractionResultHolder<T>(InteractionResult result, T object) {
    public static <T> InteractionResultHolder<T> m_19096_(T value) { return new InteractionResultHolder<>(InteractionResult.PASS, value); }
}
