/*
 * Keeps a chest stocked with goods for stone-working and metal-working villagers. Every 200 counts
 * of each level's counter, each eligible villager finds its workshop chest, picks one item from
 * its job's list in rotation, and adds one recipe output of that item unless the chest already
 * holds 64. Only masons may place a new chest. The chest position is cached in the villager's
 * persistent data and reused until no container stands there.
 */
package com.example.villagerreplacer.event;

import com.example.villagerreplacer.data.VillagerCivilizationData;
import com.example.villagerreplacer.data.VillagerJob;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "villager_replacer", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcStableWorkshopEvents {
    /**
     * Persistent-data key for the packed position of the cached chest.
     */
    private static final String CHEST = "dmz_stable_workshop_chest";
    /**
     * Both lists are indexed by the rotation in the tick handler, so changing their length changes
     * which item each villager supplies on a given pass.
     */
    private static final List<Item> MASON_OUTPUTS = List.of(Items.f_41856_, Items.f_41993_, Items.f_41924_,
            Items.f_42077_, Items.f_41858_, Items.f_42333_);
    private static final List<Item> SMITH_OUTPUTS = List.of(Items.f_41904_, Items.f_42590_, Items.f_42027_,
            Items.f_42416_, Items.f_151052_, Items.f_42417_, Items.f_42580_, Items.f_42486_, Items.f_42582_,
            Items.f_42659_, Items.f_42530_, Items.f_42531_);

    @SubscribeEvent
    public static void tick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)
                || level.m_46467_() % 200L != 0L) return;
        for (Entity entity : level.m_8583_()) {
            if (!(entity instanceof Villager villager) || !villager.m_6084_() || villager.m_6162_()) continue;
            VillagerCivilizationData.initialize(villager);
            VillagerJob job = VillagerCivilizationData.getJob(villager);
            boolean mason = job == VillagerJob.MASON;
            boolean smith = job == VillagerJob.BLACKSMITH || job == VillagerJob.ARMORER
                    || job == VillagerJob.TOOLSMITH || job == VillagerJob.WEAPONSMITH;
            if (!mason && !smith) continue;
            // Only masons create a chest; a smith with no container near home is skipped.
            Container chest = workshopChest(level, villager, mason);
            if (chest == null) continue;
            List<Item> choices = mason ? MASON_OUTPUTS : SMITH_OUTPUTS;
            // Rotate through the outputs over time, offset per villager
            Item wanted = choices.get(Math.floorMod((int) (level.m_46467_() / 200L) + villager.m_19879_(), choices.size()));
            // The limit is counted across all slots, not per stack.
            if (count(chest, wanted) >= 64) continue;
            ItemStack result = recipeResult(level, wanted, smith);
            // Without a matching recipe, a single item of the wanted kind is supplied instead.
            if (result.m_41619_()) result = new ItemStack(wanted);
            insert(chest, result);
            villager.getPersistentData().m_128359_("dmz_current_task",
                    mason ? "Supplying masonry materials" : "Supplying forged and smelted goods");
        }
    }

    /**
     * Returns a copy of the first recipe output that matches. Masons accept any recipe type.
     * Smiths need type f_44108_ or f_44109_, except for the two items exempted by identity.
     */
    private static ItemStack recipeResult(ServerLevel level, Item wanted, boolean smith) {
        for (Recipe<?> recipe : level.m_7465_().m_44051_()) {
            ItemStack out = recipe.m_8043_(level.m_9598_());
            if (out.m_150930_(wanted) && (wanted == Items.f_42590_ || wanted == Items.f_42027_
                    || !smith || recipe.m_6671_() == RecipeType.f_44108_ || recipe.m_6671_() == RecipeType.f_44109_)) {
                return out.m_41777_();
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Looks for a container first at the cached spot, then anywhere in a 17 by 7 by 17 box around
     * home, caching the first hit. Only if create is set does it place a block f_50087_ within
     * four blocks at home height, where the spot passes m_60795_ and the block beneath passes
     * m_60804_. The new spot is marked as infrastructure and cached.
     */
    private static Container workshopChest(ServerLevel level, Villager villager, boolean create) {
        if (villager.getPersistentData().m_128441_(CHEST)) {
            BlockPos p = BlockPos.m_122022_(villager.getPersistentData().m_128454_(CHEST));
            if (level.m_7702_(p) instanceof Container container) return container;
        }
        BlockPos home = villager.m_6274_().m_21952_(MemoryModuleType.f_26360_).map(GlobalPos::m_122646_)
                .orElse(VillagerCivilizationData.getHome(villager));
        for (BlockPos p : BlockPos.m_121940_(home.m_7918_(-8, -3, -8), home.m_7918_(8, 3, 8))) {
            if (level.m_7702_(p) instanceof Container container) {
                villager.getPersistentData().m_128356_(CHEST, p.m_121878_());
                return container;
            }
        }
        if (!create) return null;
        for (int r = 1; r <= 4; r++) for (int x = -r; x <= r; x++) for (int z = -r; z <= r; z++) {
            BlockPos p = home.m_7918_(x, 0, z);
            if (!level.m_8055_(p).m_60795_() || !level.m_8055_(p.m_7495_()).m_60804_(level, p.m_7495_())) continue;
            level.m_46597_(p, Blocks.f_50087_.m_49966_());
            NpcVillageRebuildingEvents.markNpcInfrastructure(level, p);
            villager.getPersistentData().m_128356_(CHEST, p.m_121878_());
            // The cast relies on the just-placed block having a Container block entity.
            return (Container) level.m_7702_(p);
        }
        return null;
    }

    private static int count(Container container, Item item) {
        int total = 0;
        for (int i = 0; i < container.m_6643_(); i++) if (container.m_8020_(i).m_150930_(item)) total += container.m_8020_(i).m_41613_();
        return total;
    }

    /**
     * Tops up matching stacks in slot order up to the smaller of the item and container limits,
     * then drops the rest of the stack whole into the first empty slot. For example an existing 60
     * with a limit of 64 takes 4 of an incoming 8. Anything left once all slots are checked is not
     * placed.
     */
    private static void insert(Container container, ItemStack stack) {
        for (int i = 0; i < container.m_6643_() && !stack.m_41619_(); i++) {
            ItemStack old = container.m_8020_(i);
            if (old.m_41619_()) {
                container.m_6836_(i, stack);
                break;
            }
            if (ItemStack.m_150942_(old, stack)) {
                int n = Math.min(stack.m_41613_(), Math.min(old.m_41741_(), container.m_6893_()) - old.m_41613_());
                old.m_41769_(n);
                stack.m_41774_(n);
            }
        }
        container.m_6596_();
    }

    private NpcStableWorkshopEvents() {
    }
}
