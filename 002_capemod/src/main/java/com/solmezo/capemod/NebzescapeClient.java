/*
 * Starts the client side of the mod: it loads capes once, starts periodic refreshing, registers a
 * key binding, checks that key on every tick to open a CapeScreen, and draws cape notifications on
 * the HUD each frame.
 */
package com.solmezo.capemod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;

public class NebzescapeClient implements ClientModInitializer {

    /**
     * Static so the tick handler can read it; it stays null until onInitializeClient assigns it.
     */
    public static class_304 openCapeMenuKey;

    @Override
    public void onInitializeClient() {
        System.out.println("[Solmezo's Cape Mod] Starting the client...");

        // Trigger the initial cape load
        CapeManager.fetchCapes();
        CapeManager.startAutoRefresh();

        // Register keybind
        openCapeMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
            "Open the cape menu", class_3675.class_307.field_1668, 86, "Solmezo's Cape Mod"));
        
        // Handle keybind press
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // A while loop, not an if, so every press counted since the last tick is consumed.
            while (openCapeMenuKey.method_1436()) {
                // Open the cape customization screen
                client.method_1507(new CapeScreen());
            }
        });

        // Register HUD notifications
        HudRenderCallback.EVENT.register((context, tickDelta) -> {
            CapeNotification.renderHud(context, class_310.method_1551().field_1772);
        });
    }
}
