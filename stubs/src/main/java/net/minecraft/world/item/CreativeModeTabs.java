// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Keys of the tabs the mod fills; one instance each, so the mod's == checks hold. */
public class CreativeModeTabs {
    private static final ResourceLocation REGISTRY = ResourceLocation.withDefaultNamespace("creative_mode_tab");
    public static final ResourceKey<CreativeModeTab> BUILDING_BLOCKS = key("building_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");

    private static ResourceKey<CreativeModeTab> key(String name) {
        return new ResourceKey<>(REGISTRY, ResourceLocation.withDefaultNamespace(name));
    }
}
