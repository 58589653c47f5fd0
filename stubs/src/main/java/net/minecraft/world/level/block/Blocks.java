// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;

/** The vanilla blocks the mod names, the floor (STONE), and GLASS and OAK_LEAVES for the host's setblock; ids minecraft:. */
public class Blocks {
    public static final Block AIR = register("air", new Block(Properties.of().air().noCollission().replaceable()));
    public static final Block STONE = register("stone", new Block(Properties.of()));
    public static final Block BEDROCK = register("bedrock", new Block(Properties.of()));
    public static final Block GLASS = register("glass", new Block(Properties.of()));
    public static final Block PACKED_ICE = register("packed_ice", new Block(Properties.of()));
    /** One snow layer: nothing to collide with, and placing a block overwrites it. */
    public static final Block SNOW = register("snow", new Block(Properties.of().noCollission().replaceable()));
    public static final Block LIGHT = register("light", new LightBlock(Properties.of().noCollission().replaceable()));
    public static final Block SHORT_GRASS = register("short_grass", new BushBlock(plant().replaceable()));
    public static final Block FERN = register("fern", new BushBlock(plant().replaceable()));
    public static final Block TALL_GRASS = register("tall_grass", new DoublePlantBlock(plant().replaceable()));
    public static final Block LARGE_FERN = register("large_fern", new DoublePlantBlock(plant().replaceable()));
    public static final Block OAK_LEAVES = register("oak_leaves", new LeavesBlock(Properties.of()), BlockTags.LEAVES);
    public static final Block VINE = register("vine", new VineBlock(plant().replaceable()));
    /**
     * Plain Block here, while the host gives each vine kind its own plant class.
     */
    public static final Block WEEPING_VINES = register("weeping_vines", new Block(plant()));
    public static final Block WEEPING_VINES_PLANT = register("weeping_vines_plant", new Block(plant()));
    public static final Block TWISTING_VINES = register("twisting_vines", new Block(plant()));
    public static final Block TWISTING_VINES_PLANT = register("twisting_vines_plant", new Block(plant()));
    public static final Block CAVE_VINES = register("cave_vines", new Block(plant()));
    public static final Block CAVE_VINES_PLANT = register("cave_vines_plant", new Block(plant()));

    private static Properties plant() {
        return Properties.of().noCollission();
    }

    @SafeVarargs
    private static Block register(String path, Block block, TagKey<Block>... tags) {
        // Tags are bound in code as each block registers, while the host fills block tags from
        // data pack files.
        BlockTags.bind(block, tags);
        return Registry.register(BuiltInRegistries.BLOCK, path, block);
    }
}
