// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** An invisible block that gives light of LEVEL (default 15); rays pass through it. */
public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = IntegerProperty.create("level", 0, 15);

    public LightBlock(Properties properties) {
        super(properties);
        registerDefaultState(new BlockState(this, Map.of(LEVEL, 15)));
    }

    /**
     * Always empty, unlike Minecraft's, which is a full box while a light is held.
     */
    @Override
    protected VoxelShape getShape(BlockState state) {
        return VoxelShape.EMPTY;
    }
}
