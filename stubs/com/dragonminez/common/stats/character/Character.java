// Stand-in for DragonMineZ: a character's race and gender, saved to NBT.
package com.dragonminez.common.stats.character;

import net.minecraft.nbt.CompoundTag;

public class Character {
    private String raceName = "human";
    private String gender = "male";

    public String getRaceName() { return raceName; }
    public void setRaceName(String raceName) { this.raceName = raceName; }
    public String getGender() { return gender; }
    public void setGender(String gender) { this.gender = gender; }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Race", raceName);
        tag.m_128359_("Gender", gender);
        return tag;
    }

    public void load(CompoundTag tag) {
        if (tag.m_128441_("Race")) raceName = tag.m_128461_("Race");
        if (tag.m_128441_("Gender")) gender = tag.m_128461_("Gender");
    }
}
