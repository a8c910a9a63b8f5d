// Stand-in for the Minecraft game host: the NBT tag base type.
package net.minecraft.nbt;

public interface Tag {
    byte m_7060_();
    Tag m_6426_();
}
