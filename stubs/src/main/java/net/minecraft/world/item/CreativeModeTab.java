// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.item;

/** A creative inventory tab; the mod only names tabs by their keys (CreativeModeTabs). */
public class CreativeModeTab {
}
