package net.minecraft;

/**
 * Stand-in for how Minecraft 1.21.10 draws a player on each frame: from its skin textures, through
 * PlayerEntityRenderer.updateRenderState into a render state.
 */
final class PlayerFrame {
    private static final class_1007 RENDERER = new class_1007();

    /** Draws the player's cape at x, y where it is visible, and tells how the player was drawn. */
    static String draw(class_332 context, class_742 player, int x, int y) {
        class_12079.class_12081 asset = player.method_52814().comp_1627();
        class_10055 state = new class_10055();
        RENDERER.method_62604(player, state, 1.0F);
        class_2960 cape = asset == null ? null : asset.texturePath();
        if (cape != null && state.field_53532) context.method_25302(class_10799.field_56883, cape, x, y, 1, 1, 20, 32, 10, 16, 64, 32);
        return player.method_5667() + " cape=" + (cape == null ? "none" : cape) + " visible=" + state.field_53532;
    }
}
