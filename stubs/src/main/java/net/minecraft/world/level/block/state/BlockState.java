// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A block with values for its properties; equal when block and values are equal. */
public class BlockState {
    private final Block block;
    private final Map<IntegerProperty, Integer> values;

    public BlockState(Block block, Map<IntegerProperty, Integer> values) {
        this.block = block;
        this.values = Map.copyOf(values);
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return BlockTags.contains(tag, block);
    }

    public boolean isAir() {
        return block.properties.isAir;
    }

    /** Solid here means something to stand on: a block with collision. */
    public boolean isSolid() {
        return block.properties.hasCollision;
    }

    public boolean canBeReplaced() {
        return block.properties.replaceable;
    }

    /**
     * A full cube or nothing here, while the host returns the block's own collision shape.
     */
    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return block.properties.hasCollision ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    public VoxelShape getShape(Level level, BlockPos pos) {
        return block.getShape(this);
    }

    public BlockState setValue(IntegerProperty property, int value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException(block + " has no property " + property.name());
        if (value < property.min() || value > property.max()) throw new IllegalArgumentException(value + " is not a value of " + property);
        Map<IntegerProperty, Integer> changed = new HashMap<>(values);
        changed.put(property, value);
        return new BlockState(block, changed);
    }

    /**
     * Compared by block and values here, while the host keeps one shared instance per state and
     * compares states by identity.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof BlockState s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() {
        return block.hashCode() * 31 + values.hashCode();
    }
}
