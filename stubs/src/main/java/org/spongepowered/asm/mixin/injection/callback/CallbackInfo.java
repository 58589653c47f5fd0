// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package org.spongepowered.asm.mixin.injection.callback;

/** No mixin runtime here, so nothing reads a cancel. */
public class CallbackInfo {
    /**
     * The empty body never throws, unlike Mixin, which throws when the injection is not marked
     * cancellable.
     */
    public void cancel() {
    }
}
