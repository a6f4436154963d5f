package net.minecraft;

/**
 * Stand-in for Minecraft 1.21.10's PlayerEntityRenderState: what a frame draws of a player.
 */
public class class_10055 {
    public boolean field_53532;
}
