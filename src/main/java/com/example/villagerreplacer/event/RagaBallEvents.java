/*
 * Runs the server-side life cycle of numbered dragon balls from the villager_replacer mod: a
 * player's created Namekian set (player_dragon_ball_1 to _7 blocks) and the Raga balls
 * (raga_ball_1 to _3). A right-click on a ball scans the area around it for every number the set
 * needs, lifts those blocks out and spawns a dragonminez DragonWishEntity, putting the blocks back
 * if no dragon can be made. Ball identity lives in block-entity persistent data (owner, set data
 * key, number, scale, name). That data is copied onto item stacks and floating ItemEntity copies
 * when a ball changes form, and back again when it is placed. NamekDragonBallDimensionData holds
 * the set's recorded positions, owner and active flag; summoning deactivates it, and playerTick
 * re-places the balls once the owner's respawn time passes. Per-player persistent data carries the
 * created set config, the respawn time, the carried-ball timer and the storm countdown that
 * follows a summon.
 */
package com.example.villagerreplacer.event;

import com.dragonminez.common.init.entities.dragon.DragonWishEntity;
import com.dragonminez.common.stats.StatsCapability;
import com.example.villagerreplacer.data.NamekDragonBallDimensionData;
import com.example.villagerreplacer.data.NpcGameplayConfig;
import com.example.villagerreplacer.data.VillagerCharacterData;
import com.example.villagerreplacer.network.DragonBallCreationPacket;
import com.example.villagerreplacer.network.DragonBallScalePacket;
import com.example.villagerreplacer.network.NetworkHandler;
import com.example.villagerreplacer.registry.ModBlocks;
import com.example.villagerreplacer.registry.ModSounds;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "villager_replacer")
public final class RagaBallEvents {
    /**
     * Player-data key for how long Namekian balls have been carried. playerTick adds 20 on each
     * twentieth tick while any are held and removes the key as soon as none are, so the timer
     * restarts from zero.
     */
    private static final String HOLD_TICKS = "villager_replacer_raga_hold_ticks";
    /**
     * Name of the per-level saved data (RagaBallData) that remembers which planet ids already
     * received a Raga ball.
     */
    private static final String DATA_NAME = "villager_replacer_raga_balls";
    /**
     * UUID key on a floating ball entity naming the entity it follows. It blocks pickup, is
     * cleared by followLeashes when no entity with that UUID is in the ball's level, and is
     * stripped whenever the ball's data goes back onto a stack or block.
     */
    private static final String LEASH_OWNER = "RagaLeashOwner";
    /**
     * Double key for the Y that a free floating ball bobs around. createBall sets it to the
     * block's Y plus 1.15, and followLeashes falls back to the entity's current Y when the key is
     * absent.
     */
    private static final String HOVER_HEIGHT = "RagaHoverHeight";
    /**
     * Boolean flag written on the block placed when a leashed Raga ball is released;
     * rememberCreatedBall also copies it from the tag of either held stack.
     */
    private static final String BROKEN_ONCE = "VillagerReplacerRagaBrokenOnce";
    /**
     * Player-data countdown set to 200 when a dragon spawns; runLightningRitual lowers it by one
     * each player tick and acts on every fifth value.
     */
    private static final String STORM_TICKS = "villager_replacer_raga_lightning_ticks";
    /**
     * Player-data key for the level's day time saved before a divine summon; the ritual's final
     * step writes it back plus 200 and removes it.
     */
    private static final String RESTORE_TIME = "villager_replacer_raga_restore_time";

    /**
     * Handles a right-click on a numbered player ball block. It shows the ball's name and number,
     * resolves the set config, data key and owner from the block entity or the clicker, and
     * searches a box around the click for balls numbered 1 to Count. Only when every number is
     * found is the click cancelled and the dragon spawned; the returns for a missing set, a
     * retired set or an incomplete scan leave the click uncancelled. HIGHEST priority runs it
     * before lower-priority listeners of the same event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void summonDragon(PlayerInteractEvent.RightClickBlock event) {
        ResourceLocation clickedId = ForgeRegistries.BLOCKS.getKey(event.getLevel().m_8055_(event.getPos()).m_60734_());
        if (clickedId == null) return;
        boolean divineRaga = false;
        // Only blocks in the villager_replacer namespace whose path is player_dragon_ball_
        // followed by a digit from 1 to 7 qualify; any other block ends the handler at once.
        boolean playerNamek = clickedId.m_135827_().equals("villager_replacer")
                && clickedId.m_135815_().matches("player_dragon_ball_[1-7]");
        if (!divineRaga && !playerNamek) return;
        // Client-side calls and non-server players stop here, before any cancellation, so nothing
        // below touches a client level.
        if (!(event.getLevel() instanceof ServerLevel serverLevel)
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        if (divineRaga && event.getItemStack().m_150930_(Items.f_42655_) && leashRagaBlock(event, serverLevel, player)) return;
        // A lead in hand on a ball of scale 6 or more lifts it into a leashed entity and ends the
        // handler. On smaller balls leashOversizedPlayerBall returns false and the summon check
        // continues.
        if (playerNamek && event.getItemStack().m_150930_(Items.f_42655_) && leashOversizedPlayerBall(event, serverLevel, player, clickedId)) return;
        if (divineRaga) {
            BlockEntity ragaBe = serverLevel.m_7702_(event.getPos());
            String home = ragaBe == null ? "" : ragaBe.getPersistentData()
                    .m_128461_("VillagerReplacerRagaHomeDimension");
            if (!home.isBlank() && !home.equals(serverLevel.m_46472_().m_135782_().toString())) {
                player.m_5661_(Component.m_237113_("These Raga Balls only answer in their home dimension."), true);
                return;
            }
        }
        // The name line is sent before any set validation, so a player sees the ball's name and
        // number even when the summon then fails. A blank name sends nothing, and a number of 0
        // drops the " - Ball N" suffix.
        if (playerNamek) {
            BlockEntity namedBall = serverLevel.m_7702_(event.getPos());
            String ballName = namedBall == null ? "" : namedBall.getPersistentData()
                    .m_128461_("VillagerReplacerBallName");
            int number = namedBall == null ? 0 : namedBall.getPersistentData()
                    .m_128451_("VillagerReplacerBallNumber");
            if (!ballName.isBlank()) {
                player.m_5661_(Component.m_237113_(
                        ballName + (number > 0 ? "  -  Ball " + number : "")), true);
            }
        }
        if (divineRaga && !player.getCapability(StatsCapability.INSTANCE)
                .map(s -> s.getResources().getAlignment() >= 100).orElse(false)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            player.m_5661_(Component.m_237113_("You Are Not Ready"), true);
            serverLevel.m_5594_(null, player.m_20183_(), ModSounds.NOT_READY_ROAR.get(), SoundSource.HOSTILE, 2.50F, 0.80F);
            return;
        }

        // The ball's own stored config is copied and preferred. A ball without one is judged
        // against the clicking player's current NamekDragonBallSet, which is an empty tag if the
        // player has none.
        BlockEntity clickedBe = serverLevel.m_7702_(event.getPos());
        CompoundTag customSet = clickedBe != null && clickedBe.getPersistentData().m_128441_("VillagerReplacerSetConfig")
                ? clickedBe.getPersistentData().m_128469_("VillagerReplacerSetConfig").m_6426_()
                : player.getPersistentData().m_128469_("NamekDragonBallSet");
        // A ball that carries a data key reads that named saved data from this level's storage,
        // which is created empty if absent. Otherwise the clicker's per-player data from
        // NamekDragonBallDimensionData.forPlayer is used.
        String setDataKey = clickedBe == null ? "" : clickedBe.getPersistentData()
                .m_128461_("VillagerReplacerBallDataKey");
        NamekDragonBallDimensionData dimensionData = setDataKey.isBlank()
                ? NamekDragonBallDimensionData.forPlayer(serverLevel, player)
                : serverLevel.m_8895_().m_164861_(NamekDragonBallDimensionData::load,
                NamekDragonBallDimensionData::new, setDataKey);
        // An empty config means neither the ball nor the clicker has a created set, so no Count or
        // dragon type can be known.
        if (playerNamek && customSet.m_128456_()) {
            player.m_5661_(Component.m_237113_(
                    "These Namekian Dragon Balls do not belong to an active created set."), true);
            return;
        }
        // The owner stored on the ball takes precedence; an unowned ball is treated as the
        // clicker's own.
        UUID setOwner = clickedBe != null
                && clickedBe.getPersistentData().m_128403_("VillagerReplacerBallOwner")
                ? clickedBe.getPersistentData().m_128342_("VillagerReplacerBallOwner") : player.m_20148_();
        // A set becomes inactive right after a successful summon and stays so until playerTick
        // respawns it. Clicking leftover or re-placed balls in that window gives this message.
        if (playerNamek && (!dimensionData.active() || !dimensionData.ownedBy(setOwner))) {
            player.m_5661_(Component.m_237113_(
                    "This Dragon Ball set has been retired or replaced."), true);
            return;
        }
        // Count is clamped to 1..20: Count 0 or a missing key gives 1, and Count 25 gives 20. The
        // found array has 21 slots, so indexes 1 to 20 are used directly and slot 0 stays unused.
        int required = divineRaga ? 3
                : Math.max(1, Math.min(20, customSet.m_128451_("Count")));
        boolean[] found = new boolean[21];
        List<BlockPos> positions = new ArrayList<>();
        BlockPos origin = event.getPos();
        // The box spans 32 blocks each way horizontally and 3 vertically around the clicked ball,
        // so 65 x 7 x 65 = 29,575 positions are read on every qualifying click.
        for (BlockPos scan : BlockPos.m_121940_(origin.m_7918_(-32, -3, -32), origin.m_7918_(32, 3, 32))) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(serverLevel.m_8055_(scan).m_60734_());
            if (id == null) continue;
            String path = id.m_135815_();
            if (divineRaga && !path.matches("raga_ball_[1-3]")) continue;
            if (playerNamek && !(id.m_135827_().equals("villager_replacer")
                    && path.matches("player_dragon_ball_[1-7]"))) continue;
            BlockEntity candidateBe = serverLevel.m_7702_(scan);
            // For player balls the number comes from block-entity data, not the block id, which is
            // why Count can reach 20 with only seven block types. A ball without a block entity or
            // a stored number gets 0 and is skipped.
            int number = divineRaga ? path.charAt(path.length() - 1) - '0'
                    : candidateBe == null ? 0 : candidateBe.getPersistentData()
                    .m_128451_("VillagerReplacerBallNumber");
            // When the clicked ball names a data key, balls with another key are ignored, so two
            // overlapping sets are not mixed. A clicked ball without a key accepts candidates with
            // any key.
            if (playerNamek && candidateBe != null && !setDataKey.isBlank()
                    && !setDataKey.equals(candidateBe.getPersistentData()
                            .m_128461_("VillagerReplacerBallDataKey"))) continue;
            // Only the first ball found for each number is kept. Unnumbered balls, duplicates and
            // numbers above the required count stay in the world.
            if (number < 1 || number > required || found[number]) continue;
            found[number] = true;
            positions.add(scan.m_7949_());
        }
        // Any missing number returns quietly, with the click uncancelled and no blocks touched.
        // Example: Count 3 with balls 1 and 3 in range returns at number 2.
        for (int number = 1; number <= required; number++) if (!found[number]) return;
        if (divineRaga && !hasValidThreeBlockGaps(positions)) {
            player.m_5661_(Component.m_237113_(
                    "Leave a 3-block empty gap between every divine Raga Ball and keep them on the same level."), true);
            return;
        }

        if (divineRaga) {
            Advancement foundAll = serverLevel.m_7654_().m_129889_()
                    .m_136041_(ResourceLocation.fromNamespaceAndPath("villager_replacer", "gods_pet"));
            if (foundAll != null) {
                player.m_8960_().m_135988_(foundAll, "summoned_raga");
            }
        }
        // From here on the click is consumed, whatever happens with the dragon.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // Each ball's block and data are kept, so a failed summon can put the set back as it was.
        List<BlockStateSnapshot> removed = new ArrayList<>();
        for (BlockPos position : positions) {
            BlockEntity ball = serverLevel.m_7702_(position);
            removed.add(new BlockStateSnapshot(serverLevel.m_8055_(position),
                    ball == null ? new CompoundTag() : ball.getPersistentData().m_6426_()));
            serverLevel.m_7471_(position, false);
        }
        serverLevel.m_8606_(12000, 0, false, false);
        if (divineRaga) {
            // Remember the current day time so the ritual can restore it afterwards.
            player.getPersistentData().m_128356_(RESTORE_TIME, serverLevel.m_46468_());
            serverLevel.m_8615_(1_000L);
        }

        // For a player set, DragonType "Porunga" lower-cases to porunga and spawns the dragonminez
        // porunga entity with definition player_revival_porunga. "white_shenron" spawns shenron
        // with definition white_shenron and the stable flag. "raga" becomes raga_dragon and spawns
        // shenron with definition raga_dragon. Any other value, blank included, spawns shenron
        // with player_revival_shenron.
        String selectedDragon = divineRaga ? "raga_dragon" : customSet.m_128461_("DragonType").toLowerCase();
        if (selectedDragon.equals("raga")) selectedDragon = "raga_dragon";
        boolean whiteStable = selectedDragon.equals("white_shenron");
        String registryDragon = whiteStable ? "shenron" : selectedDragon.contains("porunga")
                ? "porunga" : "shenron";
        String wishDefinition = whiteStable ? "white_shenron"
                : selectedDragon.equals("raga_dragon") ? "raga_dragon"
                : playerNamek ? "player_revival_" + registryDragon : selectedDragon;
        // A missing entity type, or an entity that is not a DragonWishEntity, leads to the else
        // branch, which puts the balls back.
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(
                ResourceLocation.fromNamespaceAndPath("dragonminez", registryDragon));
        Entity created = type == null ? null : type.m_20615_(serverLevel);
        if (created instanceof DragonWishEntity dragon) {
            dragon.setDragonDefinitionId(wishDefinition);
            if (whiteStable) {
                dragon.getPersistentData().m_128379_("VillagerReplacerStableWhiteDragon", true);
            }
            // The dragon records who called it and the day time of the call, and starts with no
            // wish granted.
            dragon.setOwnerName(player.m_7755_().getString());
            dragon.setInvokingTime(serverLevel.m_46468_());
            dragon.setGrantedWish(false);
            // The dragon is placed at the centre of the clicked block's top face, one block above
            // its Y.
            dragon.m_7678_(origin.m_123341_() + 0.5, origin.m_123342_() + 1.0, origin.m_123343_() + 0.5, 0.0F, 0.0F);
            if (serverLevel.m_7967_(dragon)) {
                if (playerNamek) {
                    // Deactivating the set makes any later click on this set's balls report it as
                    // retired until the respawn reactivates it.
                    dimensionData.setActive(false);
                    // The respawn is due on the set's owner, whose ticks bring it back; an offline
                    // owner gets none.
                    ServerPlayer owner = serverLevel.m_7654_().m_6846_().m_11259_(setOwner);
                    // The due time is 20 * 60 = 1,200 ticks after the level's m_46467_ clock, the
                    // same clock playerTick compares it against.
                    if (owner != null) owner.getPersistentData().m_128356_("NamekDragonBallRespawnAt",
                            serverLevel.m_46467_() + 20L * 60L);
                }
                serverLevel.m_5594_(null, origin, SoundEvents.f_11736_,
                        SoundSource.AMBIENT, 2.0F, 0.7F);
                // The clicker, not the set's owner, receives the 200-tick storm countdown that
                // runLightningRitual consumes.
                player.getPersistentData().m_128405_(STORM_TICKS, 200);
                if (divineRaga) {
                    Advancement advancement = serverLevel.m_7654_().m_129889_()
                            .m_136041_(ResourceLocation.fromNamespaceAndPath(
                                    "villager_replacer", "gods_pet"));
                    if (advancement != null) player.m_8960_().m_135988_(advancement, "summoned_raga");
                }
            }
        } else {
            player.m_5661_(Component.m_237113_(
                    "The selected dragon could not be created; your Dragon Balls were restored."), true);
            // Every ball is put back where it was, as the same block with the same data.
            for (int i = 0; i < positions.size(); i++) {
                serverLevel.m_46597_(positions.get(i), removed.get(i).state());
                BlockEntity restored = serverLevel.m_7702_(positions.get(i));
                if (restored != null) {
                    restored.getPersistentData().m_128391_(removed.get(i).data());
                    restored.m_6596_();
                }
            }
        }
    }

    /**
     * Checks every pair of Raga ball positions. Heights may differ by at most 2, and the
     * horizontal distance must lie between 6 and 14 blocks, compared squared as 36..196. Example:
     * (0,64,0) and (6,64,0) give 36 and pass, while (5,64,3) gives 34 and fails. An empty list
     * fails; a single ball passes because it has no pairs.
     */
    private static boolean hasValidThreeBlockGaps(List<BlockPos> positions) {
        if (positions.isEmpty()) return false;
        for (int i = 0; i < positions.size(); i++) {
            for (int j = i + 1; j < positions.size(); j++) {
                BlockPos a = positions.get(i);
                BlockPos b = positions.get(j);
                if (Math.abs(a.m_123342_() - b.m_123342_()) > 2) return false;
                // Squares are taken in long, so large coordinate differences cannot overflow int
                // when squared.
                long dx = a.m_123341_() - b.m_123341_();
                long dz = a.m_123343_() - b.m_123343_();
                long horizontalDistanceSquared = dx * dx + dz * dz;
                if (horizontalDistanceSquared < 36L || horizontalDistanceSquared > 196L) return false;
            }
        }
        return true;
    }

    /**
     * Any server player who is the source of an attack on an entity whose type path is
     * raga_dragon, in any namespace, has m_6074_ called on them. The attack event itself is not
     * cancelled.
     */
    @SubscribeEvent
    public static void punishDragonAttack(LivingAttackEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker)) return;
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        if (entityId != null && "raga_dragon".equals(entityId.m_135815_())) attacker.m_6074_();
    }

    /**
     * Checked as each ItemEntity joins a level; only entities passing isMovableDragonBall get
     * m_6842_(true), and other items are untouched.
     */
    @SubscribeEvent
    public static void hideVanillaGroundRender(EntityJoinLevelEvent event) {
        if (event.getEntity() instanceof ItemEntity item && isMovableDragonBall(item)) {
            item.m_6842_(true);
        }
    }

    /**
     * A leashed ball cannot be picked up at all. Otherwise the entity's persistent data, minus the
     * leash owner and hover height, is merged into the picked stack's tag, so the ball's block
     * data survives as an item.
     */
    @SubscribeEvent
    public static void preventSurvivalPickup(EntityItemPickupEvent event) {
        if (!isMovableDragonBall(event.getItem())) return;
        if (event.getItem().getPersistentData().m_128403_(LEASH_OWNER)) {
            event.setCanceled(true);
            return;
        }
        CompoundTag saved = event.getItem().getPersistentData().m_6426_();
        saved.m_128473_(LEASH_OWNER);
        saved.m_128473_(HOVER_HEIGHT);
        event.getItem().m_32055_().m_41784_().m_128391_(saved);
    }

    /**
     * Places a held Raga ball item as the block registered under the same id and restores the
     * stack's tag into its block entity. It requires isRagaBall on the held stack and m_6144_
     * false on the player, and otherwise returns without touching the event.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void placeCollectedRagaBall(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getItemStack();
        if (!isRagaBall(held) || event.getEntity().m_6144_()) return;
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (itemId == null) return;
        Block block = ForgeRegistries.BLOCKS.getValue(itemId);
        if (block == null || block == Blocks.f_50016_) return;
        // The clicked block itself is used when it passes the replaceable check; otherwise the
        // neighbour on the clicked face is used. If that neighbour also fails, nothing happens.
        BlockPos place = event.getLevel().m_8055_(event.getPos()).m_247087_()
                ? event.getPos() : event.getPos().m_121945_(event.getFace());
        if (!event.getLevel().m_8055_(place).m_247087_()) return;
        // Cancellation happens before the side check, so both client and server consume the click.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (!(event.getLevel() instanceof ServerLevel level) || !(event.getEntity() instanceof ServerPlayer player)) return;
        // The stack tag is copied, so removing the leash and hover keys below does not alter the
        // held stack.
        CompoundTag saved = held.m_41784_().m_6426_();
        String home = saved.m_128461_("VillagerReplacerRagaHomeDimension");
        String here = level.m_46472_().m_135782_().toString();
        if (!home.isBlank() && !home.equals(here)) {
            player.m_5661_(Component.m_237113_(
                    "This Raga Ball can only be placed in its home dimension: " + home), true);
            return;
        }
        level.m_46597_(place, block.m_49966_());
        BlockEntity be = level.m_7702_(place);
        if (be != null) {
            saved.m_128473_(LEASH_OWNER);
            saved.m_128473_(HOVER_HEIGHT);
            be.getPersistentData().m_128391_(saved);
            // An owner already on the stack is kept; the placer becomes owner only of an unowned
            // ball. The home dimension, by contrast, is overwritten with the current one, which
            // the check above already matched when it was set.
            if (!be.getPersistentData().m_128403_("VillagerReplacerRagaOwner")) {
                be.getPersistentData().m_128362_("VillagerReplacerRagaOwner", player.m_20148_());
            }
            be.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", here);
            be.m_6596_();
            level.m_7260_(place, level.m_8055_(place), level.m_8055_(place), 3);
        }
        if (!player.m_7500_()) held.m_41774_(1);
        player.m_5661_(Component.m_237113_("Raga Ball placed."), true);
    }

    /**
     * Handles a right-click on a floating movable ball entity. For a Namekian ball only a lead
     * matters: the first use leashes it to the clicker, and the next lead use on a leashed ball,
     * by any player, places it as a block. Raga balls instead have their leash toggled, or are
     * placed where they float when leashed to the clicker.
     */
    @SubscribeEvent
    public static void leashBall(PlayerInteractEvent.EntityInteract event) {
        if (!(event.getTarget() instanceof ItemEntity ball) || !isMovableDragonBall(ball)) return;
        boolean holdingLead = event.getEntity().m_21205_().m_150930_(Items.f_42655_);
        CompoundTag tag = ball.getPersistentData();
        boolean playerBall = isNamekBall(ball.m_32055_());
        if (playerBall) {
            if (!holdingLead) return;
            event.setCanceled(true);
            // The client cancels too but does no work; all data changes happen on the server.
            if (event.getLevel().f_46443_) return;
            if (tag.m_128403_(LEASH_OWNER)) {
                placeMovablePlayerBall(ball, (ServerPlayer) event.getEntity());
                return;
            }
            tag.m_128362_(LEASH_OWNER, event.getEntity().m_20148_());
            event.getEntity().m_5661_(Component.m_237113_(
                    "Oversized Dragon Ball leashed. Use the lead on it again to release and place it."), true);
            return;
        }
        // A lead used on a Raga ball already leashed to the clicker is treated like an empty hand,
        // so it falls into the release-and-place branch below rather than the toggle.
        if (holdingLead && tag.m_128403_(LEASH_OWNER)
                && tag.m_128342_(LEASH_OWNER).equals(event.getEntity().m_20148_())) holdingLead = false;
        if (!holdingLead) {
            if (!event.getLevel().f_46443_ && tag.m_128403_(LEASH_OWNER)
                    && tag.m_128342_(LEASH_OWNER).equals(event.getEntity().m_20148_())) {
                event.setCanceled(true);
                BlockPos place = ball.m_20183_();
                // The ball's own block position is tried first, then the one above. If neither is
                // clear, the ball stays leashed and floating.
                if (!event.getLevel().m_8055_(place).m_247087_()) place = place.m_7494_();
                ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(ball.m_32055_().m_41720_());
                Block block = itemId == null ? null : ForgeRegistries.BLOCKS.getValue(itemId);
                if (block == null || block == Blocks.f_50016_ || !event.getLevel().m_8055_(place).m_247087_()) {
                    event.getEntity().m_5661_(Component.m_237113_(
                            "There is no clear block space to place this Raga Ball."), true);
                    return;
                }
                event.getLevel().m_46597_(place, block.m_49966_());
                BlockEntity placed = event.getLevel().m_7702_(place);
                if (placed != null) {
                    // The placed block gets owner and home dimension from the releasing player,
                    // plus the BROKEN_ONCE flag; the floating entity's other data is not copied.
                    placed.getPersistentData().m_128379_(BROKEN_ONCE, true);
                    placed.getPersistentData().m_128362_("VillagerReplacerRagaOwner", event.getEntity().m_20148_());
                    placed.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension",
                            event.getLevel().m_46472_().m_135782_().toString());
                    placed.m_6596_();
                }
                ball.m_146870_();
                event.getEntity().m_5661_(Component.m_237113_("Raga Ball released and placed."), true);
            }
            return;
        }
        // Reached with a lead in hand on a Raga ball that is unleashed or leashed to someone else;
        // the clicker takes the leash.
        event.setCanceled(true);
        if (event.getLevel().f_46443_) return;
        if (tag.m_128403_(LEASH_OWNER) && tag.m_128342_(LEASH_OWNER).equals(event.getEntity().m_20148_())) {
            tag.m_128473_(LEASH_OWNER);
            event.getEntity().m_5661_(Component.m_237113_("Raga Ball unleashed."), true);
        } else {
            tag.m_128362_(LEASH_OWNER, event.getEntity().m_20148_());
            event.getEntity().m_5661_(Component.m_237113_("Raga Ball leashed. It will follow you."), true);
        }
    }

    /**
     * At the end of each server level tick, every floating movable ball in that level is steered
     * by followLeashes.
     */
    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        followLeashes(level);
    }

    /**
     * Turns a placed Namekian ball of scale 6 or more into a floating ItemEntity leashed to the
     * clicker. The block entity's data goes onto the new stack's tag and onto the entity, so later
     * pickup or placement keeps owner, number and key. For smaller or data-less balls it returns
     * false without touching anything, and the summon path continues.
     */
    private static boolean leashOversizedPlayerBall(PlayerInteractEvent.RightClickBlock event, ServerLevel level,
            ServerPlayer player, ResourceLocation id) {
        BlockEntity be = level.m_7702_(event.getPos());
        int scale = be == null ? 0 : be.getPersistentData().m_128451_("VillagerReplacerBallScale");
        if (scale < 6) return false;
        CompoundTag saved = be == null ? new CompoundTag() : be.getPersistentData().m_6426_();
        ServerPlayer owner = saved.m_128403_("VillagerReplacerBallOwner")
                ? level.m_7654_().m_6846_().m_11259_(saved.m_128342_("VillagerReplacerBallOwner")) : null;
        if (owner != null) {
            // If the ball's owner is online, the owner's current set DataKey replaces the ball's
            // stored key, so the carried key matches the owner's present set. An offline owner or
            // a blank key leaves the stored key as it is.
            String dataKey = owner.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("DataKey");
            if (!dataKey.isBlank()) saved.m_128359_("VillagerReplacerBallDataKey", dataKey);
        }
        // The stack is made from the block's own item, so its kind matches the block removed just
        // after.
        ItemStack stack = new ItemStack(level.m_8055_(event.getPos()).m_60734_().m_5456_());
        stack.m_41784_().m_128391_(saved.m_6426_());
        level.m_7471_(event.getPos(), false);
        ItemEntity entity = createBall(level, event.getPos(), stack.m_41720_());
        entity.m_32045_(stack);
        entity.getPersistentData().m_128391_(saved);
        entity.getPersistentData().m_128362_(LEASH_OWNER, player.m_20148_());
        // The packed original position lets placeMovablePlayerBall move the set's recorded
        // position instead of adding a second record.
        entity.getPersistentData().m_128356_("VillagerReplacerBallOriginalPos", event.getPos().m_121878_());
        level.m_7967_(entity);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_5661_(Component.m_237113_(
                "Oversized Dragon Ball leashed. Use the lead on it again where you want it placed."), true);
        return true;
    }

    /**
     * Lifts a Raga ball block the same way as leashOversizedPlayerBall, with no scale test and no
     * original position. It returns false only when the block's item is Items.f_41852_, leaving
     * the click to the summon path.
     */
    private static boolean leashRagaBlock(PlayerInteractEvent.RightClickBlock event, ServerLevel level, ServerPlayer player) {
        BlockState state = level.m_8055_(event.getPos());
        Item item = state.m_60734_().m_5456_();
        if (item == Items.f_41852_) return false;
        CompoundTag saved = new CompoundTag();
        BlockEntity be = level.m_7702_(event.getPos());
        if (be != null) saved.m_128391_(be.getPersistentData().m_6426_());
        ItemStack stack = new ItemStack(item);
        stack.m_41784_().m_128391_(saved.m_6426_());
        level.m_7471_(event.getPos(), false);
        ItemEntity entity = createBall(level, event.getPos(), item);
        entity.m_32045_(stack);
        entity.getPersistentData().m_128391_(saved);
        entity.getPersistentData().m_128362_(LEASH_OWNER, player.m_20148_());
        level.m_7967_(entity);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        player.m_5661_(Component.m_237113_("Raga Ball leashed. Use the lead on it again to release it."), true);
        return true;
    }

    /**
     * Toggles the player's area between two states. First, each unleashed floating Raga ball
     * within 24 blocks is set down as its block if there is room. Only when none was set down are
     * the Raga ball blocks within 24 blocks horizontally and 12 vertically lifted into floating
     * entities.
     */
    public static void toggleLevitation(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        List<ItemEntity> floating = level.m_6443_(ItemEntity.class, player.m_20191_().m_82400_(24.0), RagaBallEvents::isMovableDragonBall);
        boolean settled = false;
        for (ItemEntity ball : floating) {
            // Leashed balls are left alone, so a player carrying one does not drop it by toggling.
            if (!isRagaBall(ball.m_32055_()) || ball.getPersistentData().m_128403_(LEASH_OWNER)) continue;
            BlockPos place = ball.m_20183_();
            if (!level.m_8055_(place).m_247087_()) place = place.m_7494_();
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(ball.m_32055_().m_41720_());
            Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
            if (block == null || block == Blocks.f_50016_ || !level.m_8055_(place).m_247087_()) continue;
            level.m_46597_(place, block.m_49966_());
            BlockEntity be = level.m_7702_(place);
            if (be != null) {
                be.getPersistentData().m_128391_(ball.getPersistentData().m_6426_());
                be.getPersistentData().m_128473_(HOVER_HEIGHT);
                be.m_6596_();
            }
            ball.m_146870_();
            settled = true;
        }
        // Setting any ball down ends the call, so one toggle never both settles and lifts balls.
        if (settled) {
            player.m_5661_(Component.m_237113_("The Raga Balls settle onto the ground."), true);
            return;
        }
        int converted = 0;
        BlockPos center = player.m_20183_();
        // This box holds 49 x 25 x 49 = 60,025 positions. Only blocks whose path matches
        // raga_ball_1 to _3, in any namespace, are lifted.
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-24, -12, -24), center.m_7918_(24, 12, 24))) {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(level.m_8055_(pos).m_60734_());
            if (id == null || !id.m_135815_().matches("raga_ball_[1-3]")) continue;
            Item item = level.m_8055_(pos).m_60734_().m_5456_();
            if (item == Items.f_41852_) continue;
            CompoundTag saved = new CompoundTag();
            BlockEntity be = level.m_7702_(pos);
            if (be != null) saved.m_128391_(be.getPersistentData().m_6426_());
            level.m_7471_(pos, false);
            ItemEntity entity = createBall(level, pos, item);
            // Unlike the leash paths, this leaves the new entity's stack tag empty. Only the
            // entity's persistent data keeps the block's data, which the settle branch above
            // copies back.
            entity.getPersistentData().m_128391_(saved);
            level.m_7967_(entity);
            converted++;
        }
        player.m_5661_(Component.m_237113_(converted > 0
                ? "The Raga Balls begin to levitate." : "No Raga Balls are nearby."), true);
    }

    /**
     * Places a leashed Namekian ball where it floats, or one block higher, and updates the set's
     * recorded positions. The set data is found by the ball's data key, or else through its
     * owner's per-player data if the owner is online. With neither, the block is placed but no
     * record changes.
     */
    private static void placeMovablePlayerBall(ItemEntity ball, ServerPlayer player) {
        ServerLevel level = (ServerLevel) ball.m_9236_();
        CompoundTag tag = ball.getPersistentData();
        BlockPos place = ball.m_20183_();
        if (!level.m_8055_(place).m_247087_()) place = place.m_7494_();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(ball.m_32055_().m_41720_());
        Block block = id == null ? null : ForgeRegistries.BLOCKS.getValue(id);
        if (block == null || block == Blocks.f_50016_ || !level.m_8055_(place).m_247087_()) {
            player.m_5661_(Component.m_237113_(
                    "That position is occupied. Move the ball and release it again."), true);
            return;
        }
        level.m_46597_(place, block.m_49966_());
        BlockEntity be = level.m_7702_(place);
        if (be != null) {
            // Copied from the entity's data, with the leash owner and hover height removed, so the
            // placed block keeps neither.
            be.getPersistentData().m_128391_(tag.m_6426_());
            be.getPersistentData().m_128473_(LEASH_OWNER);
            be.getPersistentData().m_128473_(HOVER_HEIGHT);
            be.m_6596_();
            level.m_7260_(place, level.m_8055_(place), level.m_8055_(place), 3);
        }
        String dataKey = tag.m_128461_("VillagerReplacerBallDataKey");
        NamekDragonBallDimensionData data;
        if (!dataKey.isBlank()) {
            data = level.m_8895_().m_164861_(NamekDragonBallDimensionData::load,
                    NamekDragonBallDimensionData::new, dataKey);
        } else if (tag.m_128403_("VillagerReplacerBallOwner")) {
            ServerPlayer owner = level.m_7654_().m_6846_()
                    .m_11259_(tag.m_128342_("VillagerReplacerBallOwner"));
            data = owner == null ? null : NamekDragonBallDimensionData.forPlayer(level, owner);
        } else {
            data = null;
        }
        // A ball lifted from a block carries its original position and is moved in the record; a
        // ball without one is recorded as a new position with its scale.
        if (data != null) {
            if (tag.m_128441_("VillagerReplacerBallOriginalPos")) {
                data.move(BlockPos.m_122022_(tag.m_128454_("VillagerReplacerBallOriginalPos")), place);
            } else {
                data.record(place, tag.m_128451_("VillagerReplacerBallScale"));
            }
        }
        ball.m_146870_();
        player.m_5661_(Component.m_237113_("Dragon Ball released and placed."), true);
    }

    /**
     * Runs when a player places a block. A Raga ball binds the player's home dimension on its
     * first placement and refuses placement anywhere else afterwards. A Namekian ball is recorded
     * in the player's set, but only while that set is active and owned by the placer.
     */
    @SubscribeEvent
    public static void rememberCreatedBall(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)
                || !(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getPlacedBlock().m_60734_());
        if (id != null && id.m_135815_().matches("raga_ball_[1-3]")) {
            String dimension = level.m_46472_().m_135782_().toString();
            String home = player.getPersistentData().m_128461_("VillagerReplacerRagaHomeDimension");
            if (!home.isBlank() && !home.equals(dimension)) {
                event.setCanceled(true);
                player.m_5661_(Component.m_237113_(
                        "Your Raga Balls can only be placed in their home dimension: " + home), true);
                return;
            }
            // The first Raga ball a player places fixes the home dimension for all later ones.
            if (home.isBlank()) {
                player.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", dimension);
            }
            BlockEntity ragaBe = level.m_7702_(event.getPos());
            if (ragaBe != null) {
                ragaBe.getPersistentData().m_128362_("VillagerReplacerRagaOwner", player.m_20148_());
                ragaBe.getPersistentData().m_128359_("VillagerReplacerRagaHomeDimension", dimension);
                // Two held stacks are checked, and either one carrying BROKEN_ONCE in its tag
                // marks the placed block.
                if (player.m_21205_().m_41784_().m_128471_(BROKEN_ONCE)
                        || player.m_21206_().m_41784_().m_128471_(BROKEN_ONCE)) {
                    ragaBe.getPersistentData().m_128379_(BROKEN_ONCE, true);
                }
                ragaBe.m_6596_();
            }
            return;
        }
        if (id == null || !id.m_135827_().equals("villager_replacer")
                || !id.m_135815_().matches("player_dragon_ball_[1-7]")) return;
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(level, player);
        if (!data.active() || !data.ownedBy(player.m_20148_())) return;
        // Scale is clamped to 1..12, so Scale 0 gives 1 and 20 gives 12. The same clamp is applied
        // wherever the set's Scale is read.
        int selectedScale = Math.max(1, Math.min(12, player.getPersistentData()
                .m_128469_("NamekDragonBallSet").m_128451_("Scale")));
        data.record(event.getPos(), selectedScale);
        BlockEntity blockEntity = level.m_7702_(event.getPos());
        if (blockEntity != null) {
            blockEntity.getPersistentData().m_128405_("VillagerReplacerBallScale", selectedScale);
            blockEntity.getPersistentData().m_128362_("VillagerReplacerBallOwner", player.m_20148_());
            blockEntity.m_6596_();
            // Players tracking this chunk get the ball's scale and name at once, without waiting
            // for playerTick's 40-tick resend.
            level.m_7260_(event.getPos(), event.getPlacedBlock(), event.getPlacedBlock(), 3);
            String name = player.getPersistentData().m_128469_("NamekDragonBallSet").m_128461_("SetName");
            blockEntity.getPersistentData().m_128359_("VillagerReplacerBallName", name);
            NetworkHandler.CHANNEL.send(
                    PacketDistributor.TRACKING_CHUNK.with(() -> level.m_46745_(event.getPos())),
                    new DragonBallScalePacket(event.getPos(), selectedScale, name));
        }
    }

    /**
     * When a set owner dies, the set data is retired and a copy of the player's set config is kept
     * as RetiredNamekDragonBallSet for preserveRetirement. The active config is then removed and
     * the revoked flag set. The data is looked up in the level where the player died.
     */
    @SubscribeEvent
    public static void retireSetOnCreatorDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
        if (!data.ownedBy(player.m_20148_())) return;
        data.retire();
        CompoundTag retired = player.getPersistentData().m_128469_("NamekDragonBallSet").m_6426_();
        // An empty config is not stored, which later makes preserveRetirement treat the set as
        // lost.
        if (!retired.m_128456_()) player.getPersistentData().m_128365_("RetiredNamekDragonBallSet", retired);
        player.getPersistentData().m_128473_("NamekDragonBallSet");
        player.getPersistentData().m_128379_("NamekDragonBallsRevoked", true);
    }

    /**
     * On respawn after death, three power flags are copied to the new player object. The retired
     * set comes back only when its saved data is inactive and still owned by the player; the data
     * is searched in each server level under the retired DataKey or the default name. Otherwise
     * the player stays revoked with no set.
     */
    @SubscribeEvent
    public static void preserveRetirement(PlayerEvent.Clone event) {
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer revived)) return;
        CompoundTag oldData = event.getOriginal().getPersistentData();
        if (oldData.m_128471_("GrantedNamekianDragonBallPower")) {
            revived.getPersistentData().m_128379_("GrantedNamekianDragonBallPower", true);
        }
        if (oldData.m_128471_("GrantedNamekianBlood")) {
            revived.getPersistentData().m_128379_("GrantedNamekianBlood", true);
        }
        if (oldData.m_128471_("DivineNamekianPower")) {
            revived.getPersistentData().m_128379_("DivineNamekianPower", true);
        }

        // Give the retired set back if nobody has replaced it in the meantime.
        CompoundTag retired = oldData.m_128469_("RetiredNamekDragonBallSet").m_6426_();
        NamekDragonBallDimensionData reclaimable = null;
        // The first level with a matching, reclaimable data object wins, and the search stops
        // there.
        for (ServerLevel candidate : revived.f_8924_.m_129785_()) {
            String key = retired.m_128461_("DataKey");
            NamekDragonBallDimensionData candidateData = candidate.m_8895_().m_164861_(
                    NamekDragonBallDimensionData::load, NamekDragonBallDimensionData::new,
                    key.isBlank() ? "villager_replacer_namek_dragon_balls" : key);
            if (!candidateData.active() && candidateData.ownedBy(revived.m_20148_())) {
                reclaimable = candidateData;
                break;
            }
        }
        // begin() on the found data makes the set active for the player again, as createPlayerSet
        // does for a new set.
        if (!retired.m_128456_() && reclaimable != null) {
            revived.getPersistentData().m_128365_("NamekDragonBallSet", retired);
            revived.getPersistentData().m_128473_("NamekDragonBallsRevoked");
            reclaimable.begin(revived.m_20148_());
            revived.m_5661_(Component.m_237113_(
                    "Your Dragon Balls returned because nobody replaced your set."), false);
        } else {
            revived.getPersistentData().m_128379_("NamekDragonBallsRevoked", true);
            revived.getPersistentData().m_128473_("NamekDragonBallSet");
        }
    }

    /**
     * Creates the player's Dragon Ball set from the creation screen's request. The three checks
     * and their messages are the key handler's, repeated here because the client can't be
     * trusted. Any old Namekian balls leave the inventory and the new set's balls are given.
     */
    public static void createPlayerSet(ServerPlayer player, DragonBallCreationPacket request) {
        // Either the config flag or the player's m_20310_(2) check lets creation proceed.
        if (!(NpcGameplayConfig.get().enableVillagerExpansionDragonBalls || player.m_20310_(2))) {
            player.m_5661_(Component.m_237113_(
                    "Villager Expansion Dragon Balls are disabled in villager_replacer/npc_gameplay.json."), true);
            return;
        }
        if (!VillagerCharacterData.playerRace(player).contains("namek")) {
            player.m_5661_(Component.m_237113_("Only Namekians can create Dragon Balls."), true);
            return;
        }
        // An unregistered mutant effect fails the same way as a player who lacks it.
        MobEffect mutant = ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("dragonminez", "mutant"));
        if (mutant == null || !player.m_21023_(mutant)) {
            player.m_5661_(Component.m_237113_("Dragon Ball creation requires the rare DMZ Mutant effect."), true);
            return;
        }
        // Request values are stored as sent; the readers of Count and Scale clamp them to 1..20
        // and 1..12 when they use them.
        CompoundTag set = new CompoundTag();
        set.m_128359_("SetName", request.setName());
        set.m_128405_("Count", request.count());
        set.m_128405_("Scale", request.scale());
        set.m_128359_("DragonType", request.dragonType());
        set.m_128359_("BallType", request.ballType());
        set.m_128359_("DrainEffect", request.drainEffect());
        set.m_128359_("Effect", request.effect());
        // The set's home dimension: respawns only happen while the player is in it.
        set.m_128359_("Dimension", player.m_284548_().m_46472_().m_135782_().toString());
        // A new set replaces any earlier one and lifts a revoked state.
        player.getPersistentData().m_128365_("NamekDragonBallSet", set);
        player.getPersistentData().m_128473_("NamekDragonBallsRevoked");
        // Old Namekian ball items are removed from the inventory before the new ones are handed
        // out, so balls from an earlier set do not remain.
        NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player).begin(player.m_20148_());
        removeNamekBalls(player);
        restoreNamekBalls(player, request.count());
    }

    /**
     * Clears every inventory slot holding any player_dragon_ball item, whatever set or tag it
     * carries.
     */
    private static void removeNamekBalls(ServerPlayer player) {
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            if (isNamekBall(player.m_150109_().m_8020_(slot))) player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Ball n uses entry (n - 1) mod 7 of PLAYER_DRAGON_BALL_ITEMS, so a count of 9 gives balls 1
     * to 7, then 1 and 2 again. A stack the inventory cannot take goes to m_36176_ instead.
     */
    private static void restoreNamekBalls(ServerPlayer player, int count) {
        for (int number = 1; number <= count; number++) {
            Item item = ModBlocks.PLAYER_DRAGON_BALL_ITEMS.get(Math.floorMod(number - 1, 7)).get();
            if (item == null || item == Items.f_41852_) continue;
            ItemStack stack = new ItemStack(item);
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        }
    }

    /**
     * For each player in the level who has a deep-space planet id, spawns one floating Raga ball
     * on land 24 to 80 blocks away. It does so at most once per planet id in this level's saved
     * data, because the id is then stored in RagaBallData and marked dirty.
     */
    private static void spawnPlanetaryRagaBall(ServerLevel level) {
        RagaBallData data = level.m_8895_().m_164861_(RagaBallData::load, RagaBallData::new, DATA_NAME);
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persistent = player.getPersistentData();
            long planetId = persistent.m_128454_("NoeaDeepSpacePlanetId");
            if (planetId == 0L) planetId = persistent.m_128454_("noea_deep_space_planet_id");
            // A zero id means the player has no planet under either key and is skipped; a planet
            // already in planetSpawns is skipped too.
            if (planetId == 0L || data.planetSpawns.contains(planetId)) continue;
            // Seeding from the planet id, mixed with a fixed constant, makes the same planet
            // always pick the same ball index out of three.
            Random seeded = new Random(planetId ^ 0x5241474142414C4CL);
            BlockPos land = findLand(level, player.m_20183_(), 24, 80);
            // When 80 tries find no valid land the planet is not marked, so a later call tries
            // again.
            if (land == null) continue;
            ItemEntity entity = createBall(level, land, ballItems().get(seeded.nextInt(3)));
            entity.getPersistentData().m_128356_("RagaPlanetId", planetId);
            level.m_7967_(entity);
            data.planetSpawns.add(planetId);
            data.m_77762_();
        }
    }

    /**
     * Asks the class DeepSpaceEncounterService, loaded by name through reflection, for the faction
     * of the player's current planet body, passing seed, body kind and planet id. Only an Integer
     * result of 1 counts as Namekian. An absent class or method, or a call that throws, gives
     * false.
     */
    private static boolean isNamekianPlanet(CompoundTag playerData, long planetId) {
        long seed = playerData.m_128454_("NoeaDeepSpacePlanetSeed");
        int bodyKind = playerData.m_128451_("NoeaDeepSpacePlanetBodyKind");
        try {
            Class<?> encounters = Class.forName("com.butterjaffa.noeabosses.DeepSpaceEncounterService");
            Object faction = encounters.getMethod("factionForBody", long.class, int.class, long.class)
                    .invoke(null, seed, bodyKind, planetId);
            return faction instanceof Integer value && value == 1;
        } catch (ReflectiveOperationException ignored) {
            return false;
        }
    }

    /**
     * Runs on the server at the end of each player tick. It steers divine balls every 10 ticks,
     * respawns a summoned set once its time is due, resends ball scale data every 40 ticks,
     * advances the storm countdown each tick, and applies the drain for carried Namekian balls
     * every 20 ticks.
     */
    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().f_46443_) return;
        ServerPlayer player = (ServerPlayer) event.player;
        if (player.f_19797_ % 10 == 0) followDivineBalls(player);
        long respawnAt = player.getPersistentData().m_128454_("NamekDragonBallRespawnAt");
        // The respawn only runs while the player stands in the set's home dimension with a
        // non-empty set they own. Otherwise the due time is kept and checked again on every tick.
        if (respawnAt > 0L && player.m_284548_().m_46467_() >= respawnAt) {
            CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
            NamekDragonBallDimensionData respawnData = NamekDragonBallDimensionData.forPlayer(
                    player.m_284548_(), player);
            if (!set.m_128456_()
                    && set.m_128461_("Dimension").equals(player.m_284548_().m_46472_().m_135782_().toString())
                    && respawnData.ownedBy(player.m_20148_())) {
                int number = 1;
                int scale = Math.max(1, Math.min(12, set.m_128451_("Scale")));
                String name = set.m_128461_("SetName");
                // Balls are numbered in the order the data returns its positions. Each gets scale,
                // name, number, owner and the stable flag, which is set when BallType is "Stable"
                // in any case.
                for (long packed : respawnData.positions()) {
                    BlockPos pos = BlockPos.m_122022_(packed);
                    Block block = ModBlocks.PLAYER_DRAGON_BALLS.get(Math.floorMod(number - 1, 7)).get();
                    if (block != null) {
                        player.m_284548_().m_46597_(pos, block.m_49966_());
                        BlockEntity be = player.m_284548_().m_7702_(pos);
                        if (be != null) {
                            be.getPersistentData().m_128405_("VillagerReplacerBallScale", scale);
                            be.getPersistentData().m_128359_("VillagerReplacerBallName", name);
                            be.getPersistentData().m_128405_("VillagerReplacerBallNumber", number);
                            be.getPersistentData().m_128362_("VillagerReplacerBallOwner", player.m_20148_());
                            be.getPersistentData().m_128379_("VillagerReplacerStableWhite",
                                    set.m_128461_("BallType").equalsIgnoreCase("Stable"));
                            be.m_6596_();
                        }
                        NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                                new DragonBallScalePacket(pos, scale, name));
                    }
                    // At most Count balls are placed: with Count 3 and five recorded positions,
                    // the counter reaches 4 after the third ball and the loop breaks.
                    if (++number > Math.max(1, Math.min(20, set.m_128451_("Count")))) break;
                }
                respawnData.setActive(true);
                player.getPersistentData().m_128473_("NamekDragonBallRespawnAt");
                player.m_5661_(Component.m_237113_(name + " have respawned on their home world."), false);
            }
        }
        // Every 40 ticks the player is sent each recorded ball within 256 blocks (a squared
        // distance of 65,536), with its scale from the set data and its name from the block.
        if (player.f_19797_ % 40 == 0) {
            NamekDragonBallDimensionData syncData = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
            for (long packed : syncData.positions()) {
                BlockPos pos = BlockPos.m_122022_(packed);
                if (pos.m_123331_(player.m_20183_()) > 256.0 * 256.0) continue;
                BlockEntity blockEntity = player.m_284548_().m_7702_(pos);
                String name = blockEntity == null ? "" : blockEntity.getPersistentData()
                        .m_128461_("VillagerReplacerBallName");
                NetworkHandler.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                        new DragonBallScalePacket(pos, syncData.scaleAt(pos), name));
            }
        }
        runLightningRitual(player);
        // The rest runs once a second, every 20 ticks. With no Namekian balls carried the timer is
        // dropped, so the activation delay starts over.
        if (event.player.f_19797_ % 20 != 0) return;
        int count = countHeld(player);
        CompoundTag tag = player.getPersistentData();
        if (count == 0) {
            tag.m_128473_(HOLD_TICKS);
            return;
        }

        // Worked timing: the message appears when the timer reaches 600 (30 s of carrying), the
        // first drain comes at 700, and later drains follow every 100 ticks (5 s). Carrying 3
        // balls under the default Strength Drain lowers strength by 3 each time, never below 1.
        int ticks = tag.m_128451_(HOLD_TICKS) + 20;
        tag.m_128405_(HOLD_TICKS, ticks);
        String drain = tag.m_128469_("NamekDragonBallSet").m_128461_("DrainEffect");
        // A blank drain setting, including having no set at all, falls back to Strength Drain; a
        // value starting with "No" disables the drain.
        if (drain.isBlank()) drain = "Strength Drain";
        if (ticks == 600) {
            player.m_5661_(Component.m_237113_("The Dragon Balls activate: " + drain + "."), true);
        }
        if (ticks <= 600 || ticks % 100 != 0) return;

        String selectedDrain = drain;
        player.getCapability(StatsCapability.INSTANCE).ifPresent(data -> {
            if (selectedDrain.startsWith("Energy")) {
                data.getStats().setEnergy(Math.max(1, data.getStats().getEnergy() - count));
            } else if (selectedDrain.startsWith("Ki")) {
                data.getStats().setKiPower(Math.max(1, data.getStats().getKiPower() - count));
            } else if (selectedDrain.startsWith("Health")) {
                // Health drain deals damage equal to the carried count instead of lowering a stat,
                // so it is not floored at 1.
                player.m_6469_(player.m_269291_().m_269425_(), count);
            } else if (!selectedDrain.startsWith("No")) {
                data.getStats().setStrength(Math.max(1, data.getStats().getStrength() - count));
            }
        });
    }

    /**
     * Handles block breaks on the server. A Raga ball can be broken only by the UUID stored as its
     * owner, so one without owner data cannot be broken by anyone. For any other block, a player
     * without m_7500_ is stopped when the block entity's data carries a scale of 11 or more.
     */
    @SubscribeEvent
    public static void protectDivineBall(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_());
        if (id != null && id.m_135815_().matches("raga_ball_[1-3]")) {
            BlockEntity ball = level.m_7702_(event.getPos());
            UUID owner = ball != null && ball.getPersistentData().m_128403_("VillagerReplacerRagaOwner")
                    ? ball.getPersistentData().m_128342_("VillagerReplacerRagaOwner") : null;

            if (owner == null || !owner.equals(event.getPlayer().m_20148_())) {
                event.setCanceled(true);
                event.getPlayer().m_5661_(Component.m_237113_(
                        "Only the Raga Balls' owner can break them. You may still use them if you find all three."), true);
            }
            return;
        }
        if (event.getPlayer().m_7500_()) return;
        BlockEntity be = level.m_7702_(event.getPos());
        if (be == null || be.getPersistentData().m_128451_("VillagerReplacerBallScale") < 11) return;
        event.setCanceled(true);
        event.getPlayer().m_5661_(Component.m_237113_(
                "Divine and Godlike Balls cannot be picked up. Right-click one to leash or place it."), true);
    }

    /**
     * Every 10 ticks, moves recorded balls after this player. A ball qualifies when its position
     * passes m_46805_, it has a divine leash to this player, its scale is 11 or more, and it is
     * more than 12 blocks away. It moves to the ground 8 blocks behind where the player looks: a
     * player at x 100, z 50 looking along +x gets a target at x 92, z 50.
     */
    private static void followDivineBalls(ServerPlayer player) {
        NamekDragonBallDimensionData data = NamekDragonBallDimensionData.forPlayer(player.m_284548_(), player);
        for (long packed : data.positions()) {
            BlockPos oldPos = BlockPos.m_122022_(packed);
            if (!player.m_284548_().m_46805_(oldPos)) continue;

            BlockEntity oldBe = player.m_284548_().m_7702_(oldPos);
            if (oldBe == null) continue;
            CompoundTag tag = oldBe.getPersistentData();
            // Distance is compared squared, 12 x 12 = 144, so balls within 12 blocks stay put.
            if (!tag.m_128403_("VillagerReplacerDivineLeash")
                    || !tag.m_128342_("VillagerReplacerDivineLeash").equals(player.m_20148_())
                    || tag.m_128451_("VillagerReplacerBallScale") < 11
                    || oldPos.m_123331_(player.m_20183_()) <= 12.0 * 12.0) continue;

            Vec3 look = player.m_20154_();
            int x = player.m_20183_().m_123341_() - (int) Math.round(look.f_82479_ * 8.0);
            int z = player.m_20183_().m_123343_() - (int) Math.round(look.f_82481_ * 8.0);
            BlockPos target = surface(player.m_284548_(), x, z);
            // An unsuitable spot, or one equal to the current position, skips this ball until the
            // next pass.
            if (!validLand(player.m_284548_(), target) || target.equals(oldPos)) continue;

            // The block state and a copy of its data are taken before removal, then written at the
            // target and recorded with data.move, so number, owner and leash move with the ball.
            BlockStateSnapshot snapshot = new BlockStateSnapshot(player.m_284548_().m_8055_(oldPos), tag.m_6426_());
            player.m_284548_().m_7471_(oldPos, false);
            player.m_284548_().m_46597_(target, snapshot.state());
            BlockEntity newBe = player.m_284548_().m_7702_(target);
            if (newBe != null) {
                newBe.getPersistentData().m_128391_(snapshot.data());
                newBe.m_6596_();
            }
            data.move(oldPos, target);
        }
    }

    /**
     * When a player_dragon_ball item is picked up, the picking player's current set name, clamped
     * scale and stable flag are written onto the stack. The values come from the picker's set, not
     * the ball's data, and a player without a named set leaves the stack unchanged.
     */
    @SubscribeEvent
    public static void namePickedUpDragonBall(EntityItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(event.getItem().m_32055_().m_41720_());
        if (id == null || !id.m_135827_().equals("villager_replacer")
                || !id.m_135815_().matches("player_dragon_ball_[1-7]")) return;
        CompoundTag set = player.getPersistentData().m_128469_("NamekDragonBallSet");
        String name = set.m_128461_("SetName");
        if (name.isBlank()) return;
        String path = id.m_135815_();
        int number = path.charAt(path.length() - 1) - '0';
        event.getItem().m_32055_().m_41784_().m_128359_("VillagerReplacerBallName", name);
        event.getItem().m_32055_().m_41784_().m_128405_("VillagerReplacerBallScale",
                Math.max(1, Math.min(12, set.m_128451_("Scale"))));
        event.getItem().m_32055_().m_41784_().m_128379_("VillagerReplacerStableWhite",
                set.m_128461_("BallType").equalsIgnoreCase("Stable"));
    }

    /**
     * Each call consumes one step of the storm countdown, and on the last step a saved day time is
     * written back 200 ticks later than saved. On every fifth step (200, 195, ..., 5, forty in
     * all), m_8606_ is called again and the set's Effect is shown. "Clear" shows nothing, "Fire"
     * and "Particles" emit particles around the player, and any other value, blank included,
     * strikes six lightning bolts.
     */
    private static void runLightningRitual(ServerPlayer player) {
        CompoundTag data = player.getPersistentData();
        int remaining = data.m_128451_(STORM_TICKS);
        if (remaining <= 0) return;
        data.m_128405_(STORM_TICKS, remaining - 1);
        if (remaining == 1 && data.m_128441_(RESTORE_TIME)
                && player.m_9236_() instanceof ServerLevel restoreLevel) {
            restoreLevel.m_8615_(data.m_128454_(RESTORE_TIME) + 200L);
            data.m_128473_(RESTORE_TIME);
        }
        if (remaining % 5 != 0 || !(player.m_9236_() instanceof ServerLevel level)) return;
        level.m_8606_(12000, 0, false, false);
        String effect = data.m_128469_("NamekDragonBallSet").m_128461_("Effect");
        if (effect.startsWith("Clear")) return;
        if (effect.startsWith("Fire")) {
            level.m_8767_(ParticleTypes.f_123744_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 35, 3.0, 1.5, 3.0, 0.02);
            return;
        }
        if (effect.startsWith("Particles")) {
            level.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 30, 5.0, 3.0, 5.0, 0.03);
            return;
        }
        for (int i = 0; i < 6; i++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            // Each bolt lands at a random angle 5 to 25 blocks from the player, at the heightmap
            // surface of that column, centred in the block.
            double distance = 5.0 + level.f_46441_.m_188500_() * 20.0;
            int x = (int) Math.floor(player.m_20185_() + Math.cos(angle) * distance);
            int z = (int) Math.floor(player.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
            if (bolt != null) {
                bolt.m_6027_(x + 0.5, y, z + 0.5);
                bolt.m_20874_(true);
                level.m_7967_(bolt);
            }
        }
    }

    /**
     * Sums the stack sizes of Namekian balls across two inventory lists and caps the total at 7,
     * so one drain step never takes more than 7.
     */
    private static int countHeld(ServerPlayer player) {
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) if (isNamekBall(stack)) count += stack.m_41613_();
        for (ItemStack stack : player.m_150109_().f_35976_) if (isNamekBall(stack)) count += stack.m_41613_();
        return Math.min(7, count);
    }

    private static boolean isRagaBall(ItemStack stack) {
        // Raga Balls are handled as blocks; no item stack counts as one here.
        return false;
    }

    /**
     * Identity is by registry id only: any villager_replacer item whose path is
     * player_dragon_ball_1 to _7 counts, whatever its tag.
     */
    private static boolean isNamekBall(ItemStack stack) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id != null && id.m_135827_().equals("villager_replacer")
                && id.m_135815_().matches("player_dragon_ball_[1-7]");
    }

    /**
     * Resolves the dragonminez items raga_ball_1 to _3 in order. Ids that are unregistered or
     * resolve to Items.f_41852_ are left out, so the list may hold fewer than three.
     */
    private static List<Item> ballItems() {
        List<Item> resolved = new ArrayList<>(3);
        for (int number = 1; number <= 3; number++) {
            Item dmzBall = ForgeRegistries.ITEMS.getValue(new ResourceLocation(
                    "dragonminez", "raga_ball_" + number));
            if (dmzBall != null && dmzBall != Items.f_41852_) resolved.add(dmzBall);
        }
        return resolved;
    }

    /**
     * Builds a floating ball entity centred on the block, 0.2 above its Y, without adding it to
     * the level. Its hover target is 1.15 above the block, so followLeashes lifts it by about 0.95
     * after it spawns. Each caller adds the entity itself after copying data onto it.
     */
    private static ItemEntity createBall(ServerLevel level, BlockPos pos, Item item) {
        ItemEntity entity = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5, new ItemStack(item));
        entity.m_149678_();
        entity.m_20331_(true);
        entity.m_32060_();
        entity.m_20242_(true);
        entity.getPersistentData().m_128347_(HOVER_HEIGHT, pos.m_123342_() + 1.15);
        return entity;
    }

    /**
     * Runs each tick over every ItemEntity in the level that passes isMovableDragonBall. A leashed
     * ball whose owner UUID is found in this level is steered toward it; if the owner is not
     * found, the leash is dropped and the ball becomes a free hoverer. Unleashed balls bob around
     * their hover height.
     */
    private static void followLeashes(ServerLevel level) {
        for (Entity raw : level.m_8583_()) {
            if (!(raw instanceof ItemEntity ball) || !isMovableDragonBall(ball)) continue;
            CompoundTag tag = ball.getPersistentData();
            ball.m_20242_(true);
            if (tag.m_128403_(LEASH_OWNER)) {
                Entity owner = level.m_8791_(tag.m_128342_(LEASH_OWNER));
                if (owner == null) {
                    tag.m_128473_(LEASH_OWNER);
                } else {
                    double distance = ball.m_20270_(owner);
                    // Beyond 2.5 blocks the ball flies toward the owner's position raised by 1.2,
                    // at speed min(0.45, 0.08 + 0.035 x distance): 5 blocks gives 0.255, and 11
                    // blocks gives 0.465, capped to 0.45. Closer in, its velocity is scaled by
                    // 0.65 each tick, so it slows to a stop.
                    if (distance > 2.5D) {
                        Vec3 direction = owner.m_20182_().m_82520_(0, 1.2, 0).m_82546_(ball.m_20182_()).m_82541_();
                        ball.m_20256_(direction.m_82490_(Math.min(0.45, 0.08 + distance * 0.035)));
                        ball.f_19864_ = true;
                    } else ball.m_20256_(ball.m_20184_().m_82490_(0.65));
                }
            } else {
                if (!tag.m_128441_(HOVER_HEIGHT)) tag.m_128347_(HOVER_HEIGHT, ball.m_20186_());
                // The target swings by ±0.22 on a sine that advances 0.08 per tick, a period of
                // about 78.5 ticks; the entity id offset keeps neighbouring balls out of step.
                double targetY = tag.m_128459_(HOVER_HEIGHT)
                        + Math.sin((level.m_46467_() + ball.m_19879_() * 7L) * 0.08) * 0.22;
                // Vertical speed is 18% of the gap, clamped to ±0.06, so a ball 0.5 below its
                // target gets 0.09, clamped to 0.06. Horizontal speed is damped by 0.82 each tick.
                double vertical = Math.max(-0.06, Math.min(0.06, (targetY - ball.m_20186_()) * 0.18));
                ball.m_20334_(ball.m_20184_().f_82479_ * 0.82, vertical,
                        ball.m_20184_().f_82481_ * 0.82);
                ball.f_19864_ = true;
            }
            // A chime plays once every 80 ticks per ball, offset by the entity id, and only when a
            // server player is within 14 blocks of the ball's bounding box.
            if ((level.m_46467_() + ball.m_19879_() * 13L) % 80L == 0L
                    && !level.m_45976_(ServerPlayer.class,
                    ball.m_20191_().m_82400_(14.0)).isEmpty()) {
                level.m_5594_(null, ball.m_20183_(), ModSounds.RAGA_CELESTIAL_CHIME.get(),
                        SoundSource.AMBIENT, 1.35F, 0.96F + level.f_46441_.m_188501_() * 0.08F);
            }
        }
    }

    /**
     * A Namekian ball counts as movable when the larger of the entity's and the stack's
     * VillagerReplacerBallScale is at least 6. A missing key reads 0, so a ball with neither is
     * not movable.
     */
    private static boolean isMovableDragonBall(ItemEntity entity) {
        if (isRagaBall(entity.m_32055_())) return true;
        if (!isNamekBall(entity.m_32055_())) return false;
        return Math.max(entity.getPersistentData().m_128451_("VillagerReplacerBallScale"),
                entity.m_32055_().m_41784_().m_128451_("VillagerReplacerBallScale")) >= 6;
    }

    /**
     * Makes up to 80 tries at a random angle and a distance from min to max inclusive (24..80
     * gives 57 possible distances). It returns the first surface position validLand accepts, or
     * null.
     */
    private static BlockPos findLand(ServerLevel level, BlockPos origin, int min, int max) {
        for (int attempt = 0; attempt < 80; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = min + level.f_46441_.m_188503_(max - min + 1);
            BlockPos pos = surface(level, origin.m_123341_() + (int) (Math.cos(angle) * distance),
                    origin.m_123343_() + (int) (Math.sin(angle) * distance));
            if (validLand(level, pos)) return pos;
        }
        return null;
    }

    /**
     * Searches like findLand, with 60 tries at 10 to 20 blocks from the previous position.
     */
    private static BlockPos findNearbyLand(ServerLevel level, BlockPos previous) {
        for (int attempt = 0; attempt < 60; attempt++) {
            double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
            int distance = 10 + level.f_46441_.m_188503_(11);
            BlockPos pos = surface(level, previous.m_123341_() + (int) (Math.cos(angle) * distance),
                    previous.m_123343_() + (int) (Math.sin(angle) * distance));
            if (validLand(level, pos)) return pos;
        }
        return null;
    }

    /**
     * Y comes from the MOTION_BLOCKING_NO_LEAVES heightmap, the position just above the highest
     * motion-blocking non-leaf block in that column, so leaves do not count as ground.
     */
    private static BlockPos surface(ServerLevel level, int x, int z) {
        return new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
    }

    /**
     * All five tests must hold: a world-border check on the position, fluid-state checks at the
     * position and below it, a check on the position's own block state, and a face check toward
     * Direction.UP on the block below.
     */
    private static boolean validLand(ServerLevel level, BlockPos pos) {
        return level.m_6857_().m_61937_(pos)
                && level.m_6425_(pos).m_76178_()
                && level.m_6425_(pos.m_7495_()).m_76178_()
                && level.m_8055_(pos).m_60795_()
                && level.m_8055_(pos.m_7495_()).m_60783_(level, pos.m_7495_(), Direction.UP);
    }

    private RagaBallEvents() {}

    /**
     * Per-level saved data for Raga ball spawns; planetSpawns stops spawnPlanetaryRagaBall from
     * spawning a second ball for the same planet id.
     */
    private static final class RagaBallData extends SavedData {
        private boolean spawned;
        private final Set<Long> planetSpawns = new HashSet<>();

        /**
         * Missing keys load as false and an empty set, so a fresh save starts with nothing
         * recorded.
         */
        private static RagaBallData load(CompoundTag tag) {
            RagaBallData data = new RagaBallData();
            data.spawned = tag.m_128471_("Spawned");
            for (long id : tag.m_128467_("PlanetSpawns")) data.planetSpawns.add(id);
            return data;
        }

        /**
         * Writes both fields under the keys load reads, storing the planet id set as a long array.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128379_("Spawned", spawned);
            tag.m_128388_("PlanetSpawns", planetSpawns.stream().mapToLong(Long::longValue).toArray());
            return tag;
        }
    }

    /**
     * Holds a block state plus a copy of its block-entity data, used to restore balls after a
     * failed summon and to move divine balls intact.
     */
    private record BlockStateSnapshot(BlockState state, CompoundTag data) {}
}
