/*
 * Common entry point that only logs a startup line; it also holds the mod ID, its logger and an
 * identifier helper.
 */
package com.solmezo.capemod;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_2960;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Nebzescape implements ModInitializer {

    public static final String MOD_ID = "nebzescape";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("[Solmezo's Cape Mod] Main module class initialized!");
    }

    // Easy Identifier creation
    public static class_2960 id(String path) {
        // For example, id("cape") gives an identifier with namespace nebzescape and path cape.
        return class_2960.method_60655(MOD_ID, path);
    }
}
