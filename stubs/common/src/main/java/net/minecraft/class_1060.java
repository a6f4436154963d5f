package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's TextureManager: the textures registered by id.
 */
public class class_1060 {
    private final Map<class_2960, class_1043> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1043 texture) {
        // A replaced texture is dropped here; Minecraft's manager closes it.
        textures.put(id, texture);
    }

    class_1043 get(class_2960 id) {
        return textures.get(id);
    }
}
