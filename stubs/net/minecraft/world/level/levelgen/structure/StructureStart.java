// Stand-in for the Minecraft game host: StructureStart (a found structure, or the invalid start).
package net.minecraft.world.level.levelgen.structure;

public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null);
    private final Structure structure;

    public StructureStart(Structure structure) { this.structure = structure; }

    public boolean m_73603_() { return structure != null; }
}
