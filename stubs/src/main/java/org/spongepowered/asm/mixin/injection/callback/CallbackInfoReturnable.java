// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package org.spongepowered.asm.mixin.injection.callback;

/** Setting a return value also cancels the rest of the target method. */
public class CallbackInfoReturnable<R> extends CallbackInfo {
    /**
     * The value is dropped in this stub, unlike Mixin, which keeps it so the target method returns
     * it.
     */
    public void setReturnValue(R returnValue) {
        cancel();
    }
}
