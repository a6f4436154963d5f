package net.minecraft;

/**
 * Stand-in for how Minecraft 1.21.1 draws a player on each frame: from its skin textures.
 */
final class PlayerFrame {
    /** Draws the player's cape at x, y, and tells how the player was drawn. */
    static String draw(class_332 context, class_742 player, int x, int y) {
        class_2960 cape = player.method_52814().comp_1627();
        if (cape != null) context.method_25293(cape, x, y, 20, 32, 1, 1, 10, 16, 64, 32);
        return player.method_5667() + " cape=" + (cape == null ? "none" : cape);
    }
}
