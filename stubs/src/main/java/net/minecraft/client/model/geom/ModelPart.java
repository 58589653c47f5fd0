// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;

/** A model part turned about its x axis (radians); the mod poses nothing else. */
public final class ModelPart {
    public float xRot;

    public void translateAndRotate(PoseStack pose) {
        // Minecraft also moves to the pivot and applies the y and z turns.
        if (xRot != 0.0F) pose.mulPose(new Quaternionf().rotationX(xRot));
    }
}
