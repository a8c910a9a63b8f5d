// Stand-in for the Minecraft game host: RecipeType (compared by identity).
package net.minecraft.world.item.crafting;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<?> CRAFTING = named("crafting");
    RecipeType<?> f_44108_ = named("smelting");
    RecipeType<?> f_44109_ = named("blasting");

    static <T extends Recipe<?>> RecipeType<T> named(String id) {
        return new RecipeType<>() { @Override public String toString() { return id; } };
    }
}
