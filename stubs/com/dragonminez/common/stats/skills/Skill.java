// Stand-in for DragonMineZ: one learned skill (level, on/off, level cap).
package com.dragonminez.common.stats.skills;

public class Skill {
    private final String name;
    private int level;
    private boolean active;
    private int maxLevel;

    public Skill(String name, int level, boolean active, int maxLevel) {
        this.name = name; this.level = level; this.active = active; this.maxLevel = maxLevel;
    }

    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public int getMaxLevel() { return maxLevel; }
    public void setMaxLevel(int maxLevel) { this.maxLevel = maxLevel; }
}
