// Stand-in for DragonMineZ: a player's stats (character, skills, resources, core stats, cooldowns, status).
package com.dragonminez.common.stats;

import com.dragonminez.common.stats.character.Character;
import com.dragonminez.common.stats.skills.Skill;

import java.util.HashMap;
import java.util.Map;

public class StatsData {
    private Character character = new Character();
    private Skills skills = new Skills();
    private Resources resources = new Resources();
    private Stats stats = new Stats();
    private Cooldowns cooldowns = new Cooldowns();
    private Status status = new Status();

    public Character getCharacter() { return character; }
    public Skills getSkills() { return skills; }
    public Resources getResources() { return resources; }
    public Stats getStats() { return stats; }
    public Cooldowns getCooldowns() { return cooldowns; }
    public Status getStatus() { return status; }

    /** Takes over another player's stats (the respawned player keeps the old one's). */
    void copyFrom(StatsData o) {
        character = o.character; skills = o.skills; resources = o.resources;
        stats = o.stats; cooldowns = o.cooldowns; status = o.status;
    }

    public static class Skills {
        private final Map<String, Skill> skills = new HashMap<>();

        public Skill getSkill(String name) { return skills.get(name); }
        public Map<String, Skill> getAllSkills() { return skills; }
        public int getSkillLevel(String name) { Skill s = skills.get(name); return s == null ? 0 : s.getLevel(); }
        public int getMaxSkillLevel(String name) { Skill s = skills.get(name); return s == null ? 0 : s.getMaxLevel(); }

        public void setSkillLevel(String name, int level) {
            Skill s = skills.get(name);
            if (s == null) skills.put(name, new Skill(name, level, false, level));
            else s.setLevel(level);
        }
    }

    public static class Resources {
        private int alignment = 0;
        private int trainingPoints = 0;

        public int getAlignment() { return alignment; }
        public int getTrainingPoints() { return trainingPoints; }
        public void setTrainingPoints(int trainingPoints) { this.trainingPoints = trainingPoints; }
        public void removeTrainingPoints(float amount) { trainingPoints = Math.max(0, trainingPoints - Math.round(amount)); }
    }

    public static class Stats {
        private int strength = 5, strikePower = 5, resistance = 5, vitality = 5, kiPower = 5, energy = 5;

        public int getStrength() { return strength; }
        public void setStrength(int v) { strength = v; }
        public void addStrength(int v) { strength += v; }
        public int getStrikePower() { return strikePower; }
        public void setStrikePower(int v) { strikePower = v; }
        public void addStrikePower(int v) { strikePower += v; }
        public int getResistance() { return resistance; }
        public void setResistance(int v) { resistance = v; }
        public void addResistance(int v) { resistance += v; }
        public int getVitality() { return vitality; }
        public void setVitality(int v) { vitality = v; }
        public void addVitality(int v) { vitality += v; }
        public int getKiPower() { return kiPower; }
        public void setKiPower(int v) { kiPower = v; }
        public void addKiPower(int v) { kiPower += v; }
        public int getEnergy() { return energy; }
        public void setEnergy(int v) { energy = v; }
        public void addEnergy(int v) { energy += v; }
    }

    public static class Cooldowns {
        private final Map<String, Integer> cooldowns = new HashMap<>();

        public void removeCooldown(String name) { cooldowns.remove(name); }
    }

    public static class Status {
        private boolean alive = true;

        public void setAlive(boolean alive) { this.alive = alive; }
    }
}
