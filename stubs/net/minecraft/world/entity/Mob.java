// Stand-in for the Minecraft game host: Mob (target, aggression, navigation, sensing, baby flag; no AI runs).
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private final Sensing sensing = new Sensing(this);
    private LivingEntity target;
    private boolean noAi, aggressive, baby;

    protected Mob(EntityType<?> type, Level level) { super(type, level); }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public boolean isNoAi() { return noAi; }
    public void m_21561_(boolean v) { aggressive = v; }
    public boolean m_5912_() { return aggressive; }
    public PathNavigation m_21573_() { return navigation; }
    public Sensing m_21574_() { return sensing; }
    public LivingEntity m_5448_() { return target; }
    public void m_6710_(LivingEntity target) { this.target = target; }
    public void m_6863_(boolean baby) { this.baby = baby; }
    @Override public boolean m_6162_() { return baby; }

    /**
     * Here the spawn data is just passed back, unlike the game, which also rolls per-mob values
     * such as left-handedness.
     */
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, SpawnGroupData data, CompoundTag tag) {
        return data;
    }

    @Override
    protected void saveData(CompoundTag t) {
        super.saveData(t);
        t.m_128379_("NoAI", noAi);
        t.m_128379_("Baby", baby);
    }

    @Override
    public void load(CompoundTag t) {
        super.load(t);
        noAi = t.m_128471_("NoAI");
        baby = t.m_128471_("Baby");
    }
}
