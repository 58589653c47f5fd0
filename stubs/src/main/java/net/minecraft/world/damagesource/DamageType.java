// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.damagesource;

/** A kind of damage, known by the id it is registered under. */
public final class DamageType {
}
