package com.example.magicalcharacters.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** The Magician's Ice Wall; its properties (no collision, no occlusion, glass sound) come from ModBlocks. */
public class IceWallBlock extends Block {
    /**
     * Adds no behaviour of its own; everything comes from the given properties.
     */
    public IceWallBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
