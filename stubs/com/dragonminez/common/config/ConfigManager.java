// Stand-in for DragonMineZ: access to the loaded configs.
package com.dragonminez.common.config;

public final class ConfigManager {
    private static final SkillsConfig SKILLS = new SkillsConfig();

    private ConfigManager() {
    }

    public static SkillsConfig getSkillsConfig() { return SKILLS; }
}
