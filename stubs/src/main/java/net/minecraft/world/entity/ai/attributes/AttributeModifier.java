// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.ResourceLocation;

public record AttributeModifier(ResourceLocation id, double amount, Operation operation) {
    public enum Operation {
        /**
         * Only ADD_VALUE here; Minecraft also has ADD_MULTIPLIED_BASE and ADD_MULTIPLIED_TOTAL.
         */
        ADD_VALUE
    }
}
