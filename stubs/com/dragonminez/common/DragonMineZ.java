// Stand-in for DragonMineZ: its main class, registering the entities, effect and Raga Balls the mod looks up.
package com.dragonminez.common;

import com.dragonminez.common.init.entities.AllMastersEntity;
import com.dragonminez.common.init.entities.dragon.DragonWishEntity;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod("dragonminez")
public class DragonMineZ {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "dragonminez");
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "dragonminez");
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "dragonminez");
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "dragonminez");
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, "dragonminez");

    public static final RegistryObject<EntityType<DragonWishEntity>> SHENRON = ENTITY_TYPES.register("shenron", () -> new EntityType<>(DragonWishEntity::new, 4.0F, 12.0F));
    public static final RegistryObject<EntityType<DragonWishEntity>> PORUNGA = ENTITY_TYPES.register("porunga", () -> new EntityType<>(DragonWishEntity::new, 4.0F, 12.0F));
    public static final RegistryObject<EntityType<AllMastersEntity.MasterFrieza>> MASTER_FRIEZA = ENTITY_TYPES.register("master_frieza", () -> new EntityType<>(AllMastersEntity.MasterFrieza::new, 0.6F, 1.8F));
    public static final RegistryObject<MobEffect> MUTANT = MOB_EFFECTS.register("mutant", () -> new MobEffect(MobEffectCategory.NEUTRAL, 0x6ABF3A));
    public static final List<RegistryObject<Block>> RAGA_BALLS = List.of(ragaBall(1), ragaBall(2), ragaBall(3));
    public static final RegistryObject<BlockEntityType<BlockEntity>> RAGA_BALL_ENTITY = BLOCK_ENTITY_TYPES.register("raga_ball",
            () -> BlockEntityType.Builder.<BlockEntity>m_155273_((pos, state) -> new BlockEntity(DragonMineZ.RAGA_BALL_ENTITY.get(), pos, state),
                    RAGA_BALLS.stream().map(RegistryObject::get).toArray(Block[]::new)).m_58966_(null));

    public DragonMineZ() {
        IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
        for (DeferredRegister<?> register : List.of(ENTITY_TYPES, MOB_EFFECTS, BLOCKS, ITEMS, BLOCK_ENTITY_TYPES)) register.register(bus);
    }

    private static RegistryObject<Block> ragaBall(int number) {
        RegistryObject<Block> block = BLOCKS.register("raga_ball_" + number, RagaBallBlock::new);
        ITEMS.register("raga_ball_" + number, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /** A Raga Ball block; its block entity carries the owner and home data. */
    static class RagaBallBlock extends Block implements EntityBlock {
        RagaBallBlock() {
            super(BlockBehaviour.Properties.m_284310_());
        }

        @Override
        public BlockEntity m_142194_(BlockPos pos, BlockState state) {
            return new BlockEntity(RAGA_BALL_ENTITY.get(), pos, state);
        }
    }
}
