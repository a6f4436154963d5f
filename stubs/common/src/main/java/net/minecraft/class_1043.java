package net.minecraft;

import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's NativeImageBackedTexture: a texture made of an image (1.21.1's and
 * 1.21.10's constructors).
 */
public class class_1043 {
    final class_1011 image;

    public class_1043(class_1011 image) {
        this.image = image;
    }

    public class_1043(Supplier<String> name, class_1011 image) {
        this(image);
    }
}
