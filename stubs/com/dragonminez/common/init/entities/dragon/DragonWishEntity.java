// Stand-in for DragonMineZ: a summoned wish dragon (Shenron, Porunga) with its wish set, summoner and time.
package com.dragonminez.common.init.entities.dragon;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class DragonWishEntity extends Mob {
    private String dragonDefinitionId = "";
    private String ownerName = "";
    private long invokingTime;
    private boolean grantedWish;

    public DragonWishEntity(EntityType<? extends DragonWishEntity> type, Level level) {
        super(type, level);
    }

    public String getDragonDefinitionId() { return dragonDefinitionId; }
    public void setDragonDefinitionId(String id) { dragonDefinitionId = id; }
    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String name) { ownerName = name; }
    public long getInvokingTime() { return invokingTime; }
    public void setInvokingTime(long time) { invokingTime = time; }
    public boolean isGrantedWish() { return grantedWish; }
    public void setGrantedWish(boolean granted) { grantedWish = granted; }
}
