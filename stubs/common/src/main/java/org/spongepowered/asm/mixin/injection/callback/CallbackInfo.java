package org.spongepowered.asm.mixin.injection.callback;

/**
 * Stand-in for Mixin's CallbackInfo: handed to a handler injected into a method that returns nothing.
 */
public class CallbackInfo {
    private final String name;
    private final boolean cancellable;

    public CallbackInfo(String name, boolean cancellable) {
        this.name = name;
        this.cancellable = cancellable;
    }
}
