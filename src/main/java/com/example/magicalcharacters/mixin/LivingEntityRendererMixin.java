/*
 * Changes LivingEntityRenderer.render in two ways. Entities tagged as void minions are drawn
 * stretched on the pose stack. For the local player in magician form, the sphere wrist model is
 * drawn on the main arm in third person. The scale uses a pose push at the start of render and a
 * matching pop at every return. The wrist model is drawn just before the renderer's own first
 * popPose, while the renderer's model transforms are still on the stack. Sphere list and character
 * type come from CharacterClientData.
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
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void magicalcharacters$realityMinionScale(LivingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        // The push here must pair with the pop in the RETURN handler, and both test the same tag.
        // If only one of them ran, the pose stack would be left unbalanced for later rendering.
        if (entity.getTags().contains("magicalcharacters_void_minion")) {
            poseStack.pushPose();
            // The shape is made narrower and taller: an entity one block tall and one wide is
            // drawn about 4.8 tall and 0.62 wide.
            poseStack.scale(0.62F, 4.8F, 0.62F);
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void magicalcharacters$realityMinionScalePop(LivingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        if (entity.getTags().contains("magicalcharacters_void_minion")) {
            poseStack.popPose();
        }
    }

    /**
     * require = 1 makes mixin loading fail if no popPose call is found in render. Ordinal 0 picks
     * the first such call.
     */
    @Inject(method = "render", at = @At(value = "INVOKE", target = "Lcom/mojang/blaze3d/vertex/PoseStack;popPose()V", ordinal = 0), require = 1)
    private void magicalcharacters$beforePlayerPosePop(LivingEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // Only the client's own player is decorated, since the client data describes only that
        // player.
        if (mc.player == null || entity != mc.player) {
            return;
        }
        if (entity.isInvisible()) {
            return;
        }

        // The double cast through Object is needed because the mixin class has no type link to the
        // target at compile time.
        LivingEntityRenderer<?, ?> rendererBase = (LivingEntityRenderer<?, ?>) (Object) this;
        if (!(rendererBase instanceof PlayerRenderer renderer)) {
            return;
        }

        if (CharacterClientData.get() != CharacterType.MAGICIAN) {
            return;
        }

        PlayerModel<AbstractClientPlayer> model = renderer.getModel();
        HumanoidArm arm = mc.player.getMainArm();
        // The wrist model follows the player's main arm, so left-handed players get it on the left
        // arm.
        ModelPart armPart = arm == HumanoidArm.RIGHT ? model.rightArm : model.leftArm;

        List<SphereType> spheres = CharacterClientData.spheres();
        if (spheres.isEmpty()) {
            return;
        }

        // The partial tick given to render keeps the third-person rotation smooth between ticks.
        float angle = MagicianSphereHandRenderer.angle(partialTick);
        MagicianWristModel.renderThirdPerson(poseStack, buffer, packedLight, spheres, angle, armPart, arm == HumanoidArm.RIGHT);
    }
}
