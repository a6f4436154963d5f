package net.minecraft;

import java.util.UUID;

/**
 * Stand-in for Minecraft 1.21.10's PlayerLikeEntity.
 */
public interface class_11890 {
    UUID method_5667();
}
