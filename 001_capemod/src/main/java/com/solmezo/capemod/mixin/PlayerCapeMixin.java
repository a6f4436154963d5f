/*
 * Replaces a player's cape with a custom texture by UUID: after method_52814 returns, it asks
 * CapeTextureManager to load that UUID's cape, and if PLAYER_CAPES holds an entry it returns a
 * rebuilt class_8685 with only the cape swapped.
 */
package com.solmezo.capemod.mixin;

import com.solmezo.capemod.CapeTextureManager;

import java.util.UUID;

import net.minecraft.class_12079;
import net.minecraft.class_2960;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public class PlayerCapeMixin {

    /**
     * Hooking RETURN lets cir hold the original result, and cancellable is what permits
     * setReturnValue below.
     */
    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void nebzescape$replaceCape(CallbackInfoReturnable<class_8685> cir) {
        // The cast through Object reaches the target instance, since the mixin class does not
        // extend class_742.
        class_742 player = (class_742) (Object) this;
        UUID uuid = player.method_5667();

        // Runs on every call before the lookup, so the map read sees whatever has been stored for
        // this UUID so far.
        CapeTextureManager.loadPlayerCape(uuid);
        class_2960 customCape = CapeTextureManager.PLAYER_CAPES.get(uuid);
        // Without an entry the original return value stays untouched.
        if (customCape == null) return;

        class_8685 original = cir.getReturnValue();

        // The custom cape texture is used for both the cape and its texture path
        class_12079.class_12081 customCapeAsset = new class_12079.class_10726(customCape, customCape);

        // Rebuild the skin textures with the cape swapped and everything else kept
        class_8685 modified = class_8685.method_74884(
            original.comp_1626(), 
            customCapeAsset,      
            original.comp_1628(), 
            original.comp_1629()
        );

        cir.setReturnValue(modified);
    }
}
