package org.spongepowered.asm.mixin.injection;

/**
 * Stand-in for Mixin's @Inject: a handler called inside the named target methods.
 */
public @interface Inject {
    String[] method();

    At[] at();

    boolean cancellable() default false;
}
