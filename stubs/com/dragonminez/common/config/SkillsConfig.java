// Stand-in for DragonMineZ: the skills config (training costs per skill, skills each master offers).
package com.dragonminez.common.config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SkillsConfig {
    private final Map<String, SkillCosts> skills = new HashMap<>();
    private final Map<String, List<String>> skillOfferings = new HashMap<>();

    public Map<String, SkillCosts> getSkills() { return skills; }
    public Map<String, List<String>> getSkillOfferings() { return skillOfferings; }

    public static class SkillCosts {
        private List<Integer> costs;

        public SkillCosts(List<Integer> costs) { this.costs = costs; }
        public List<Integer> getCosts() { return costs; }
        public void setCosts(List<Integer> costs) { this.costs = costs; }
    }
}
