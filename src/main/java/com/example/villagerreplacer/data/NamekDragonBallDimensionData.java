package com.example.villagerreplacer.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Per-level record of one player-made Dragon Ball set: its owner, whether it is active, and the
 * positions of its placed balls with their scales, in recording order.
 */
public final class NamekDragonBallDimensionData extends SavedData {
	public static final String DEFAULT_NAME="villager_replacer_namek_dragon_balls";
	private UUID owner;
	private boolean active;
	private final Map<Long,Integer> balls=new LinkedHashMap<>();

	public NamekDragonBallDimensionData(){}
	public static NamekDragonBallDimensionData load(CompoundTag tag){NamekDragonBallDimensionData data=new NamekDragonBallDimensionData();if(tag.m_128403_("Owner"))data.owner=tag.m_128342_("Owner");data.active=tag.m_128471_("Active");long[] positions=tag.m_128467_("Positions"),scales=tag.m_128467_("Scales");for(int i=0;i<positions.length;i++)data.balls.put(positions[i],i<scales.length?(int)scales[i]:1);return data;}
	@Override public CompoundTag m_7176_(CompoundTag tag){if(owner!=null)tag.m_128362_("Owner",owner);tag.m_128379_("Active",active);tag.m_128388_("Positions",positions());tag.m_128388_("Scales",balls.values().stream().mapToLong(Integer::longValue).toArray());return tag;}
	/** The data under the player's set DataKey, or under the default name when that key is blank. */
	public static NamekDragonBallDimensionData forPlayer(ServerLevel level,ServerPlayer player){String key=player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey");return level.m_8895_().m_164861_(NamekDragonBallDimensionData::load,NamekDragonBallDimensionData::new,key.isBlank()?DEFAULT_NAME:key);}
	public boolean active(){return active;}
	public boolean ownedBy(UUID id){return owner!=null&&owner.equals(id);}
	public void setActive(boolean value){active=value;m_77762_();}
	/** Recording a position again only updates its scale. */
	public void record(BlockPos pos,int scale){balls.put(pos.m_121878_(),scale);m_77762_();}
	/** The entry at from goes to to, keeping its scale and place in the order. Unrecorded from: no change. */
	public void move(BlockPos from,BlockPos to){long a=from.m_121878_(),b=to.m_121878_();if(a==b||!balls.containsKey(a))return;Map<Long,Integer> copy=new LinkedHashMap<>(balls);balls.clear();copy.forEach((k,v)->{if(k==a)balls.put(b,v);else if(k!=b)balls.put(k,v);});m_77762_();}
	/** A copy, so callers may move entries while iterating. */
	public long[] positions(){return balls.keySet().stream().mapToLong(Long::longValue).toArray();}
	/** 1 for a position that is not recorded. */
	public int scaleAt(BlockPos pos){return balls.getOrDefault(pos.m_121878_(),1);}
	/** Inactive; the owner is kept so the set can be reclaimed. */
	public void retire(){active=false;m_77762_();}
	/** Active under that owner; a new owner starts with no positions. */
	public void begin(UUID id){if(owner==null||!owner.equals(id))balls.clear();owner=id;active=true;m_77762_();}
}
