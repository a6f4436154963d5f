package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft 1.21.10's AbstractClientPlayerEntity: a player of the world.
 */
public class class_742 implements class_11890 {
    private final UUID uuid;

    public class_742(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public UUID method_5667() {
        return uuid;
    }

    /** Vanilla skin textures: the default skin, with no cape and no elytra. */
    public class_8685 method_52814() {
        // Always Steve here; Minecraft picks a default skin from the UUID.
        class_2960 skin = class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png");
        return class_8685.method_74884(new class_12079.class_10726(skin, skin), null, null, "wide");
    }
}
