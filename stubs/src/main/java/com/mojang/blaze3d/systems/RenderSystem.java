// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
