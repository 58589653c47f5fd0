// Stand-in for the host (Minecraft 1.21.1 / NeoForge): only what the mod calls.
package org.spongepowered.asm.mixin.injection;

/** Where in the target method an injection goes. */
public @interface At {
    String value();

    String target() default "";

    int ordinal() default -1;
}
