package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft's ClientPlayerEntity: the local player.
 */
public class class_746 extends class_742 {
    public class_746(UUID uuid) {
        super(uuid);
    }

    public String method_5845() {
        return method_5667().toString();
    }
}
