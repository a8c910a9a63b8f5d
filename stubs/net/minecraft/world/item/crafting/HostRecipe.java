// Stand-in for the Minecraft game host: a plain host-side recipe (type and result) for tests and the host.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public record HostRecipe(ResourceLocation id, RecipeType<?> type, ItemStack result) implements Recipe<Container> {
    @Override public RecipeType<?> m_6671_() { return type; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return result; }
}
