package org.spongepowered.asm.mixin.injection.callback;

/**
 * Stand-in for Mixin's CallbackInfo: handed to a handler injected into a method that returns nothing.
 */
public class CallbackInfo {
    /**
     * Arguments are ignored and there is no cancel, unlike Mixin's CallbackInfo.
     */
    public CallbackInfo(String name, boolean cancellable) {
    }
}
