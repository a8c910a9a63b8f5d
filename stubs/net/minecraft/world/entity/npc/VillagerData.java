// Stand-in for the Minecraft game host: VillagerData (what a villager is; here only its profession).
package net.minecraft.world.entity.npc;

public class VillagerData {
    private final VillagerProfession profession;

    public VillagerData(VillagerProfession profession) { this.profession = profession; }

    public VillagerProfession m_35571_() { return profession; }
}
