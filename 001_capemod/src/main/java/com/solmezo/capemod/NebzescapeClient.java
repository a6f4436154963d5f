/*
 * Client entry point: registers a key, V by default, under its own category, and opens a new
 * CapeScreen at the end of each tick for each time method_1436 returns true. It also paints
 * CapeNotification on the HUD every frame, then loads the cape list once and starts CapeManager's
 * auto refresh.
 */
package com.solmezo.capemod;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public class NebzescapeClient implements ClientModInitializer {
    public static class_304 openCapeMenuKey;

    // Création de la catégorie des raccourcis
    private static final class_304.class_11900 CAPE_CATEGORY = class_304.class_11900.method_74698(class_2960.method_60655("nebzescape", "keybinds"));

    @Override
    public void onInitializeClient() {
        System.out.println("[Orvik's Cape Mod] Starting the client...");

        openCapeMenuKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.nebzescape.open_menu",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_V,
                CAPE_CATEGORY
        ));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            while (openCapeMenuKey.method_1436()) {
                client.method_1507(new CapeScreen());
            }
        });

        HudRenderCallback.EVENT.register((context, tickDelta) -> {
            CapeNotification.renderHud(context, class_310.method_1551().field_1772);
        });

        // The list is fetched once before the auto refresh starts.
        CapeManager.fetchCapes();
        CapeManager.startAutoRefresh();
    }
}
