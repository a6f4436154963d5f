package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_332;

/**
 * Stand-in for Fabric API's HudRenderCallback: called on each frame, after the world is drawn.
 */
public interface HudRenderCallback {
    Event<HudRenderCallback> EVENT = new Event<>();

    void onHudRender(class_332 context, float tickDelta);
}
