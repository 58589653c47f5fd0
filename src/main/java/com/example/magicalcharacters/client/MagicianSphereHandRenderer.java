/*
 * Small static helpers for the sphere renderers. Each reads the local player and
 * CharacterClientData, and angle turns the player's tick count into an orbit angle that grows
 * steadily with time.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.HumanoidArm;

/**
 * Helpers for drawing the Magician's spheres orbiting the hand.
 */
public final class MagicianSphereHandRenderer {
    /**
     * The angle gained per tick. At tick 100 with a partial tick of 0.5, angle returns 100.5 ×
     * 0.115 = 11.5575.
     */
    private static final float ORBIT_SPEED = 0.115F;

    private MagicianSphereHandRenderer() {}

    public static boolean isMagician(Minecraft mc) {
        return mc.player != null && CharacterClientData.get() == CharacterType.MAGICIAN;
    }

    public static boolean isMainArm(HumanoidArm arm) {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && arm == mc.player.getMainArm();
    }

    public static List<SphereType> spheres() {
        return CharacterClientData.spheres();
    }

    /**
     * Callers must make sure the player exists, since tickCount is read here without a null check.
     */
    public static float angle(float partialTick) {
        Minecraft mc = Minecraft.getInstance();
        return (mc.player.tickCount + partialTick) * ORBIT_SPEED;
    }
}
