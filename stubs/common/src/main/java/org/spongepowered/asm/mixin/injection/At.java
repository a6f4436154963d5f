package org.spongepowered.asm.mixin.injection;

/**
 * Stand-in for Mixin's @At: where in the target method a handler is called (RETURN or TAIL).
 */
public @interface At {
    String value();
}
