package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.10's AssetInfo: where a texture is.
 */
public class class_12079 {
    public interface class_12081 {
        class_2960 texturePath();
    }

    public record class_10726(class_2960 id, class_2960 texturePath) implements class_12081 {
    }
}
