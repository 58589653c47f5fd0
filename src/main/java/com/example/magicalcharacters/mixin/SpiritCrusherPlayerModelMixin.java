/*
 * After vanilla has posed the player model, it overrides the legs, arms and body to show a running
 * stride while the local player charges as the spirit crusher. Running at TAIL lets these
 * rotations replace whatever setupAnim set. Stride phase and speed come from
 * SpiritCrusherClientState.
 */
package com.example.magicalcharacters.mixin;

import com.example.magicalcharacters.character.CharacterType;
import com.example.magicalcharacters.client.CharacterClientData;
import com.example.magicalcharacters.client.SpiritCrusherClientState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PlayerModel.class)
public abstract class SpiritCrusherPlayerModelMixin<T extends LivingEntity> {

    @Inject(method = "setupAnim", at = @At("TAIL"))
    private void magicalcharacters$spiritCrusherRun(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch, CallbackInfo ci) {
        // Only the local player charges; the client's state says nothing of other players.
        if (entity != Minecraft.getInstance().player) {
            return;
        }
        if (CharacterClientData.get() != CharacterType.SPIRIT_CRUSHER) {
            return;
        }
        if (!SpiritCrusherClientState.isCharging()) {
            return;
        }

        PlayerModel<?> model = (PlayerModel<?>) (Object) this;
        float phase = SpiritCrusherClientState.runPhase();
        float speed = SpiritCrusherClientState.animationSpeed();
        // Legs swing up to 1.05 radians each way. sin(x + π) equals −sin(x), so opposite is always
        // the negative of swing.
        float swing = (float) Math.sin(phase * speed) * 1.05F;
        float opposite = (float) Math.sin(phase * speed + (float) Math.PI) * 1.05F;

        // Each arm swings opposite to the leg on its own side, at 0.82 of the leg's amplitude,
        // about 0.86 radians at most.
        model.rightLeg.xRot = opposite;
        model.leftLeg.xRot = swing;
        model.rightArm.xRot = swing * 0.82F;
        model.leftArm.xRot = opposite * 0.82F;
        // Tilt grows with speed up to a cap. For example, speed 4 gives 0.1, so xRot is −0.18. At
        // speed 6.4 or more the cap holds it at −0.24.
        model.body.xRot = -0.08F - Math.min(0.16F, speed * 0.025F);
    }
}
