package net.minecraft;

/**
 * Stand-in for Minecraft's RenderPipelines (1.21.10): the pipeline that textured GUI drawing names.
 */
public class class_10799 {
    /**
     * A plain string here, where Minecraft's field holds a RenderPipeline.
     */
    public static final Object field_56883 = "minecraft:pipeline/gui_textured";
}
