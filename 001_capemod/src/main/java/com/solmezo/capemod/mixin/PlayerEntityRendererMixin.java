/*
 * Makes any player whose UUID is in PLAYER_CAPES show a cape in the render state.
 */
package com.solmezo.capemod.mixin;

import com.solmezo.capemod.CapeTextureManager;

import net.minecraft.class_10055;
import net.minecraft.class_1007;
import net.minecraft.class_11890;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1007.class)
public class PlayerEntityRendererMixin {

    // Marks the cape as visible in the render state for players with a custom cape
    @Inject(method = "method_62604", at = @At("TAIL"))
    private void nebzescape$forceCustomCape(class_11890 player, class_10055 state, float tickProgress, CallbackInfo ci) {
        // Only the map is read here, so the UUID must already be in PLAYER_CAPES; TAIL lets true
        // override what method_62604 set.
        if (CapeTextureManager.PLAYER_CAPES.containsKey(player.method_5667())) {
            state.field_53532 = true;
        }
    }
}
