/*
 * Registers seven numbered dragon ball blocks, a block item for each, one shared block entity type
 * and the radar item through three deferred registers. Each block knows its number. When placed
 * from a stack, it copies the stack's ball data and its own number into its block entity's
 * persistent data. The block entity type is built from PLAYER_DRAGON_BALLS, which the static block
 * fills before the type's supplier can run.
 */
package com.example.villagerreplacer.registry;

import com.example.villagerreplacer.item.OmnidimensionalDragonRadarItem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The seven player dragon ball blocks, their items, the block entity that carries each ball's data,
 * and the radar item.
 */
public final class ModBlocks {
    /**
     * All three registers use the villager_replacer namespace, so ids read like
     * villager_replacer:player_dragon_ball_3.
     */
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "villager_replacer");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "villager_replacer");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "villager_replacer");

    /** Index i holds ball number i + 1, as RagaBallEvents indexes them. */
    public static final List<RegistryObject<Block>> PLAYER_DRAGON_BALLS = new ArrayList<>();
    /**
     * Indexed like PLAYER_DRAGON_BALLS: index i holds the item for ball i + 1.
     */
    public static final List<RegistryObject<Item>> PLAYER_DRAGON_BALL_ITEMS = new ArrayList<>();

    static {
        // Numbers 1 to 7 give ids player_dragon_ball_1 to player_dragon_ball_7. n is a final copy
        // so that each supplier captures its own number.
        for (int number = 1; number <= 7; number++) {
            final int n = number;
            RegistryObject<Block> block = BLOCKS.register("player_dragon_ball_" + n, () -> new PlayerDragonBallBlock(n));
            PLAYER_DRAGON_BALLS.add(block);
            // The item supplier calls block.get(), which needs blocks to be registered before
            // items.
            PLAYER_DRAGON_BALL_ITEMS.add(ITEMS.register("player_dragon_ball_" + n, () -> new BlockItem(block.get(), new Item.Properties())));
        }
    }

    /** One type serves all seven balls. */
    public static final RegistryObject<BlockEntityType<PlayerDragonBallBlockEntity>> PLAYER_DRAGON_BALL_ENTITY =
            BLOCK_ENTITY_TYPES.register("player_dragon_ball", () -> BlockEntityType.Builder.m_155273_(PlayerDragonBallBlockEntity::new,
                    PLAYER_DRAGON_BALLS.stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    /**
     * Registered through ITEMS like the ball items, with OmnidimensionalDragonRadarItem's
     * constructor as the supplier.
     */
    public static final RegistryObject<Item> OMNIDIMENSIONAL_DRAGON_RADAR =
            ITEMS.register("omnidimensional_dragon_radar", OmnidimensionalDragonRadarItem::new);

    public static final class PlayerDragonBallBlock extends Block implements EntityBlock {
        /**
         * The ball's number, 1 to 7, fixed at construction and written into every placed ball's
         * block entity.
         */
        private final int number;

        public PlayerDragonBallBlock(int number) {
            super(BlockBehaviour.Properties.m_284310_());
            this.number = number;
        }

        /**
         * Each placed ball gets its own block entity to hold its name, scale, white flag and
         * number.
         */
        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new PlayerDragonBallBlockEntity(pos, state);
        }

        /**
         * A ball placed from a stack keeps the stack's name, scale and white flag, and always takes
         * this block's own number, which summoning counts a set by.
         */
        @Override
        public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
            BlockEntity blockEntity = level.m_7702_(pos);
            // With no block entity at the position there is nowhere to copy the data, so placement
            // leaves it unset.
            if (blockEntity == null) return;
            CompoundTag data = blockEntity.getPersistentData();
            // A stack without a tag yields an empty one here, so no keys are copied.
            CompoundTag tag = stack.m_41784_();
            // Only keys present on the stack are copied, and each is copied so the block and the
            // stack do not share one tag.
            for (String key : new String[] {"VillagerReplacerBallName", "VillagerReplacerBallScale", "VillagerReplacerStableWhite"})
                if (tag.m_128441_(key)) data.m_128365_(key, tag.m_128423_(key).m_6426_());
            data.m_128405_("VillagerReplacerBallNumber", this.number);
            // Marks the block entity as changed so the new data is saved.
            blockEntity.m_6596_();
        }
    }

    public static final class PlayerDragonBallBlockEntity extends BlockEntity {
        public PlayerDragonBallBlockEntity(BlockPos pos, BlockState state) {
            // Fetches the shared type from its registry object, so this can only run after
            // registration has filled it.
            super(PLAYER_DRAGON_BALL_ENTITY.get(), pos, state);
        }
    }

    private ModBlocks() {}
}
