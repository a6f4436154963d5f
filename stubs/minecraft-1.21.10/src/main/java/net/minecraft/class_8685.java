package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.10's SkinTextures: a player's body, cape and elytra textures.
 */
public record class_8685(class_12079.class_12081 comp_1626, class_12079.class_12081 comp_1627,
                         class_12079.class_12081 comp_1628, String comp_1629) {
    public static class_8685 method_74884(class_12079.class_12081 body, class_12079.class_12081 cape,
                                          class_12079.class_12081 elytra, String model) {
        return new class_8685(body, cape, elytra, model);
    }
}
