package org.spongepowered.asm.mixin.injection.callback;

/**
 * Stand-in for Mixin's CallbackInfoReturnable: holds the value that the target method returns,
 * which the handler may replace.
 */
public class CallbackInfoReturnable<R> extends CallbackInfo {
    private R returnValue;

    public CallbackInfoReturnable(String name, boolean cancellable, R returnValue) {
        super(name, cancellable);
        this.returnValue = returnValue;
    }

    public R getReturnValue() {
        return returnValue;
    }

    /**
     * Only stores the value; Mixin's also cancels the target and throws if not cancellable.
     */
    public void setReturnValue(R returnValue) {
        this.returnValue = returnValue;
    }
}
