/*
 * Registers two blocks under the mod's namespace. register must be given the mod event bus before
 * either Supplier can be resolved.
 */
package com.example.magicalcharacters.block;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, "magicalcharacters");

    /**
     * Built from packed ice, but with no collision, so entities pass through, and no occlusion, so
     * faces behind it still render. It uses glass sounds.
     */
    public static final Supplier<Block> ICE_WALL = BLOCKS.register("ice_wall", () -> new IceWallBlock(BlockBehaviour.Properties.ofFullCopy(Blocks.PACKED_ICE)
            .noCollission().noOcclusion().sound(SoundType.GLASS)));
    /**
     * Strength -1 makes it unbreakable by hand, and the very high blast resistance stops
     * explosions from destroying it.
     */
    public static final Supplier<Block> AETHER_HEART = BLOCKS.register("aether_heart", () -> new Block(BlockBehaviour.Properties.ofFullCopy(Blocks.BEDROCK)
            .strength(-1.0f, 3600000.0f).sound(SoundType.STONE)));

    private ModBlocks() {}
    public static void register(IEventBus bus) { BLOCKS.register(bus); }
}
