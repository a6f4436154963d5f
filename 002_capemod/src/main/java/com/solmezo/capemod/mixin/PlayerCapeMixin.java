package com.solmezo.capemod.mixin;

import com.solmezo.capemod.CapeScreen;
import com.solmezo.capemod.CapeTextureManager;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_742;
import net.minecraft.class_8685;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_742.class)
public class PlayerCapeMixin {

    @Inject(method = "method_52814", at = @At("RETURN"), cancellable = true)
    private void injectCustomCape(CallbackInfoReturnable<class_8685> cir) {
        class_742 player = (class_742) (Object) this;
        // The UUID is the key into PLAYER_CAPES; players without an entry keep their original
        // component.
        UUID uuid = player.method_5667(); // Get the player's UUID

        // === CHECK FOR PREVIEW MODE FIRST ===
        class_310 client = class_310.method_1551();
        // The preview only applies while CapeScreen is open and a cape has been picked; otherwise
        // the normal lookup below runs.
        if (client.field_1755 instanceof CapeScreen && CapeTextureManager.previewTextureId != null) {
            // In the preview menu! Override the player's cape with the one we clicked on.
            class_8685 originalComponent = cir.getReturnValue();
            class_2960 previewTexture = CapeTextureManager.previewTextureId;
            
            // Keeps the first, second, fifth and sixth values from the original and replaces only
            // the third and fourth with the preview texture.
            class_8685 customComponent = new class_8685(
                originalComponent.comp_1626(), originalComponent.comp_1911(),
                previewTexture, previewTexture,
                originalComponent.comp_1629(), originalComponent.comp_1630()
            );
            
            // Setting the return value at RETURN replaces what the game computed for this call.
            cir.setReturnValue(customComponent);
            // Returning here means that while previewing, every player is shown the preview cape
            // and no per-player load is triggered.
            return; // Skip the normal check
        }

        // === NORMAL CAPE CHECK ===
        // Ask the manager to load this player's custom cape
        CapeTextureManager.loadPlayerCape(uuid);


        // If the player has a custom cape, swap the texture!
        if (CapeTextureManager.PLAYER_CAPES.containsKey(uuid)) {
            // Grab the original component
            class_8685 originalComponent = cir.getReturnValue();
            
            // Grab OUR custom texture ID
            class_2960 customCape = CapeTextureManager.PLAYER_CAPES.get(uuid);
            
            // Build a brand new component using the custom texture for BOTH the elytra and regular cape
            class_8685 customComponent = new class_8685(
                originalComponent.comp_1626(), // Kept from the original
                originalComponent.comp_1911(), // Kept from the original
                customCape,                    // Force the regular cape model to be our custom texture
                customCape,                    // Force the elytra to render our custom texture too (if they do wear it)
                originalComponent.comp_1629(), // Kept from the original
                originalComponent.comp_1630()  // Kept from the original
            );

            // Overwrite the game's data with our custom data
            cir.setReturnValue(customComponent);
        }
    }
}
