// Stand-in for the Minecraft game host: StructureManager (village boxes the host added to a level).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.StructureTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private static final Structure VILLAGE = new Structure(new ResourceLocation("minecraft", "village"));
    private final ServerLevel level;

    public StructureManager(ServerLevel level) { this.level = level; }

    /**
     * Any tag but the village tag gives INVALID_START here, while vanilla finds generated
     * structures matching any tag.
     */
    public StructureStart m_220491_(BlockPos pos, TagKey<Structure> tag) {
        return StructureTags.f_215889_.equals(tag) && level.m_8802_(pos) ? new StructureStart(VILLAGE) : StructureStart.INVALID_START;
    }
}
