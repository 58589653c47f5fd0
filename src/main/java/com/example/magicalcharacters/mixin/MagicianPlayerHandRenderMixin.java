/*
 * Changes PlayerRenderer.renderHand, the first-person arm drawing, for the local player in
 * magician form. The HEAD handler stops the main arm being drawn while the player is invisible.
 * The TAIL handler then draws the sphere wrist model after a visible main arm. Both handlers find
 * the main arm the same way and compare it by reference with the arm being drawn, so the off arm
 * is never affected.
 */
package com.example.magicalcharacters.mixin;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.character.SphereType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.MagicianSphereHandRenderer;
import com.example.magicalcharacters.client.MagicianWristModel;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerRenderer.class)
public abstract class MagicianPlayerHandRenderMixin {

    /**
     * Cancellable, so this handler can skip all of renderHand for the main arm.
     */
    @Inject(method = "renderHand", at = @At("HEAD"), cancellable = true)
    private void magicalcharacters$hideInvisibleHand(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, ModelPart rendererArm, ModelPart rendererArmwear, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (player != mc.player) {
            return;
        }

        if (CharacterClientData.get() != CharacterType.MAGICIAN) {
            return;
        }

        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        HumanoidArm arm = player.getMainArm();
        ModelPart mainArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        // renderHand is called once per arm. This reference check keeps the handler to the main
        // arm only.
        if (rendererArm != mainArm) {
            return;
        }

        if (player.isInvisible()) {
            // Cancelling at HEAD leaves the main arm and its sleeve undrawn. The TAIL handler then
            // returns early for the same invisible player, so no spheres show either.
            ci.cancel();
        }
    }

    /**
     * TAIL runs only when the HEAD handler did not cancel, so the spheres are drawn over the
     * finished arm.
     */
    @Inject(method = "renderHand", at = @At("TAIL"))
    private void magicalcharacters$renderMagicianOrbs(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, ModelPart rendererArm, ModelPart rendererArmwear, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (player != mc.player) {
            return;
        }

        if (CharacterClientData.get() != CharacterType.MAGICIAN) {
            return;
        }

        if (player.isInvisible()) {
            return;
        }

        PlayerRenderer renderer = (PlayerRenderer) (Object) this;
        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        HumanoidArm arm = player.getMainArm();
        ModelPart mainArm = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;
        if (rendererArm != mainArm) {
            return;
        }

        List<SphereType> spheres = CharacterClientData.spheres();
        if (spheres.isEmpty()) {
            return;
        }

        // renderHand receives no partial tick, so the angle is taken at partial tick 0 and the
        // first-person rotation steps once per tick.
        float angle = MagicianSphereHandRenderer.angle(0.0F);
        MagicianWristModel.renderFirstPersonAfterHand(poseStack, buffer, packedLight, spheres, angle, arm == HumanoidArm.RIGHT, rendererArm);
    }
}
