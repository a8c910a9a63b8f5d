// Stand-in for the Minecraft game host: Recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface Recipe<C extends Container> {
    RecipeType<?> m_6671_();
    ItemStack m_8043_(RegistryAccess access);
}
