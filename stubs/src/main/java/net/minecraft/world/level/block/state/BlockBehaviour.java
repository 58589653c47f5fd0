// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block is like, from its Properties; BlockState reads it. */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    /** The shape rays hit (ClipContext.Block.OUTLINE): a full cube for every block but air. */
    protected VoxelShape getShape(BlockState state) {
        // Plants get a full cube here too; Minecraft's grass and fern outlines are smaller.
        return properties.isAir ? VoxelShape.EMPTY : VoxelShape.BLOCK;
    }

    /** Occlusion, strength and sound are not used here; their setters only return the properties. */
    public static class Properties {
        boolean hasCollision = true;
        boolean isAir;
        boolean replaceable;

        public static Properties of() {
            return new Properties();
        }

        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties p = new Properties();
            p.hasCollision = from.hasCollision;
            p.isAir = from.isAir;
            p.replaceable = from.replaceable;
            return p;
        }

        public Properties noCollission() {
            hasCollision = false;
            return this;
        }

        public Properties noOcclusion() {
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            return this;
        }

        public Properties sound(net.minecraft.world.level.block.SoundType soundType) {
            return this;
        }

        /** Used by Blocks for air. */
        public Properties air() {
            isAir = true;
            return this;
        }

        /** Used by Blocks for what placing a block may overwrite (air, grass, light...). */
        public Properties replaceable() {
            replaceable = true;
            return this;
        }
    }
}
