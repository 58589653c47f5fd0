// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package org.spongepowered.asm.mixin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Names the classes a mixin applies to; only read by a real mixin runtime, which the stand-in lacks. */
@Target(ElementType.TYPE)
public @interface Mixin {
    Class<?>[] value();
}
