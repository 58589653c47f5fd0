/*
 * Makes Endermites tagged as void minions use a texture from the mod's namespace instead of the
 * vanilla one. Untagged Endermites fall through to the normal texture lookup.
 */
package com.example.magicalcharacters.mixin;

import net.minecraft.client.renderer.entity.EndermiteRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Endermite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(EndermiteRenderer.class)
public abstract class RealityMinionRendererMixin {

    private static final ResourceLocation REALITY_MINION = ResourceLocation.fromNamespaceAndPath("magicalcharacters", "textures/reality/x.png");

    @Inject(method = "getTextureLocation", at = @At("HEAD"), cancellable = true)
    private void magicalcharacters$realityTexture(Endermite entity, CallbackInfoReturnable<ResourceLocation> cir) {
        if (entity.getTags().contains("magicalcharacters_void_minion")) {
            // Setting the return value on the cancellable callback ends getTextureLocation here,
            // so the vanilla path is skipped.
            cir.setReturnValue(REALITY_MINION);
        }
    }
}
