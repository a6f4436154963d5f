package org.spongepowered.asm.mixin;

/**
 * Stand-in for Mixin's @Mixin: the classes that a mixin is applied to.
 */
public @interface Mixin {
    /**
     * Only value here; Mixin's annotation also takes targets, priority and remap.
     */
    Class<?>[] value();
}
