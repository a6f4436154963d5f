package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.10's PlayerEntityRenderer.
 */
public class class_1007 {
    /** Vanilla: no skin here carries a cape of its own, so the cape is not visible. */
    public void method_62604(class_11890 player, class_10055 state, float tickProgress) {
        state.field_53532 = false;
    }
}
