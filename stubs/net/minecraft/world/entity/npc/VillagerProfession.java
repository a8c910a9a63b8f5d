// Stand-in for the Minecraft game host: VillagerProfession (the vanilla professions, registered into ForgeRegistries.VILLAGER_PROFESSIONS).
package net.minecraft.world.entity.npc;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class VillagerProfession {
    static {
        for (String id : new String[] {"none", "armorer", "butcher", "cartographer", "cleric", "farmer", "fisherman", "fletcher",
                "leatherworker", "librarian", "mason", "nitwit", "shepherd", "toolsmith", "weaponsmith"})
            ForgeRegistries.VILLAGER_PROFESSIONS.register(new ResourceLocation("minecraft", id), new VillagerProfession());
    }

    /** Host side: the vanilla profession of that id path, e.g. "mason"; "none" for an unknown one. */
    public static VillagerProfession byName(String path) {
        VillagerProfession profession = ForgeRegistries.VILLAGER_PROFESSIONS.getValue(new ResourceLocation("minecraft", path));
        return profession != null ? profession : ForgeRegistries.VILLAGER_PROFESSIONS.getValue(new ResourceLocation("minecraft", "none"));
    }
}
