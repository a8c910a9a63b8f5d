// Stand-in for the Corpse mod: a dying player leaves a corpse at the death point.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.corelib.death.Death;
import de.maxhenkel.corpse.entities.CorpseEntity;

import java.util.UUID;

import net.minecraft.core.NonNullList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "corpse", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DeathEvents {
    private DeathEvents() {
    }

    /** The body is built at the death point and added on the server thread once every death handler has run. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level)) return;
        UUID owner = player.m_20148_();
        String name = player.m_7755_().getString();
        Death death = new Death.Builder(UUID.randomUUID(), owner).playerName(name).timestamp(System.currentTimeMillis())
                .posX(player.m_20185_()).posY(player.m_20186_()).posZ(player.m_20189_())
                .dimension(level.m_46472_().m_135782_().toString()).model((byte) 0).build();
        CorpseEntity corpse = new CorpseEntity(level);
        corpse.setDeath(death);
        corpse.setCorpseUUID(owner);
        corpse.setCorpseName(name);
        NonNullList<ItemStack> equipment = NonNullList.m_122779_();
        for (EquipmentSlot slot : EquipmentSlot.values()) equipment.add(player.m_6844_(slot).m_41777_());
        corpse.setEquipment(equipment);
        corpse.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), 0.0F);
        MinecraftServer server = level.m_7654_();
        if (server == null) level.m_7967_(corpse);
        else server.execute(() -> level.m_7967_(corpse));
    }
}
