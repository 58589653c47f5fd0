/*
 * Draws the Magician's orbiting spheres over the first-person hand. It skips the frame if there is
 * no player, the camera is not first person, the hand is not the main hand, the character is not
 * the Magician, or there are no spheres. The orbit angle comes from MagicianSphereHandRenderer,
 * and the model is told which side the main arm is on.
 */
package com.example.magicalcharacters.client;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Renderiza as bolas do Magician em primeira pessoa.
 *
 * Roda no RenderHandEvent, apenas para a mão principal.
 */
public final class MagicianFirstPersonRender {
    private MagicianFirstPersonRender() {}

    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!mc.options.getCameraType().isFirstPerson()) return;

        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (CharacterClientData.get() != CharacterType.MAGICIAN) return;

        List<SphereType> spheres = CharacterClientData.spheres();
        if (spheres.isEmpty()) return;

        HumanoidArm arm = mc.player.getMainArm();
        float partial = event.getPartialTick();
        // Uses the same tick-based angle as the other sphere renderers, so the orbit stays in step
        // with them.
        float angle = MagicianSphereHandRenderer.angle(partial);
        boolean rightArm = arm == HumanoidArm.RIGHT;

        // Sem teste de profundidade, para que a mão não cubra as bolas.
        RenderSystem.depthMask(false);
        RenderSystem.disableDepthTest();
        // Depth test and depth writes are restored in finally. An exception while drawing
        // therefore cannot leave them off for the rest of the frame.
        try {
            MagicianWristModel.renderFirstPersonFromEvent(
                    event.getPoseStack(),
                    event.getMultiBufferSource(),
                    event.getPackedLight(),
                    spheres,
                    angle,
                    rightArm
            );
        } finally {
            RenderSystem.enableDepthTest();
            RenderSystem.depthMask(true);
        }
    }
}
