// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
