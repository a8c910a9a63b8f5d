// Stand-in for the Minecraft game host: RecipeManager (recipes the host added; none by default).
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RecipeManager {
    private final List<Recipe<?>> recipes = new ArrayList<>();

    public Collection<Recipe<?>> m_44051_() { return List.copyOf(recipes); }
    public void add(Recipe<?> recipe) { recipes.add(recipe); }
}
