package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.1's SkinTextures: a player's skin, cape and elytra textures.
 */
public record class_8685(class_2960 comp_1626, String comp_1911, class_2960 comp_1627, class_2960 comp_1628,
                         String comp_1629, boolean comp_1630) {
}
