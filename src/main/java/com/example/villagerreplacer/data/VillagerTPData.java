package com.example.villagerreplacer.data;

import com.dragonminez.common.network.NetworkHandler;
import com.dragonminez.common.network.S2C.StatsSyncS2C;
import com.dragonminez.common.stats.StatsCapability;
import com.dragonminez.common.stats.StatsData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.Villager;

public final class VillagerTPData {
	public static final String KEY="dmz_tp";
	private VillagerTPData(){}

	public static int get(Villager npc){return Math.max(0,npc.getPersistentData().m_128451_(KEY));}
	private static int playerPoints(ServerPlayer player){return player==null?0:player.getCapability(StatsCapability.INSTANCE).map(stats->(int)Math.max(0,stats.getResources().getTrainingPoints())).orElse(0);}
	/** The villager's own points plus the teaching player's DragonMineZ training points. */
	public static int getEffective(Villager npc,ServerPlayer teacher){return get(npc)+playerPoints(teacher);}
	/**
	 * The villager's points are used first and the player pays the rest, e.g. 30 TP and a cost of
	 * 50 leaves the villager at 0 and takes 20 from the player. When both together fall short,
	 * nothing is spent and false is returned.
	 */
	public static boolean spendEffective(Villager npc,ServerPlayer teacher,int cost){if(cost<=0)return true;if(getEffective(npc,teacher)<cost)return false;int own=get(npc);int fromNpc=Math.min(own,cost);npc.getPersistentData().m_128405_(KEY,own-fromNpc);int rest=cost-fromNpc;if(rest>0){StatsData stats=teacher.getCapability(StatsCapability.INSTANCE).resolve().orElse(null);if(stats==null)return false;stats.getResources().removeTrainingPoints(rest);NetworkHandler.sendToTrackingEntityAndSelf(new StatsSyncS2C(teacher),teacher);}return true;}
}
