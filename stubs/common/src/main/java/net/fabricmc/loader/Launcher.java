package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.minecraft.class_11909;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_742;
import net.minecraft.class_746;

/**
 * Stand-in for Fabric Loader's launcher and the game's input: creates the client, calls each mod's
 * main then client entrypoints from fabric.mod.json, runs the client, then takes commands from
 * standard input, one a line: key, click, scroll, wait, screenshot, join, players, quit.
 * Options: --uuid (the local player), --width and --height (GUI size, default 854x480).
 */
public class Launcher {
    public static void main(String[] args) throws Exception {
        start(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                String out = command(line);
                if (!out.isEmpty()) System.out.println(out);
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
        }
        System.exit(0);
    }

    public static class_310 start(String... args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        System.setProperty("java.awt.headless", "true");
        class_310 client = new class_310(new class_746(UUID.fromString(options.getOrDefault("--uuid", UUID.randomUUID().toString()))),
                Integer.parseInt(options.getOrDefault("--width", "854")), Integer.parseInt(options.getOrDefault("--height", "480")));
        List<JsonObject> mods = MixinAgent.mods();
        for (String kind : List.of("main", "client")) {
            for (JsonObject mod : mods) {
                JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
                if (entrypoints == null || !entrypoints.has(kind)) continue;
                // Each name is read as a plain class name; Fabric Loader also accepts objects with
                // an adapter and value, and Class::member references, which fail here.
                for (JsonElement name : entrypoints.getAsJsonArray(kind)) {
                    Object entrypoint = Class.forName(name.getAsString()).getConstructor().newInstance();
                    if (kind.equals("main")) ((ModInitializer) entrypoint).onInitialize();
                    else ((ClientModInitializer) entrypoint).onInitializeClient();
                }
            }
        }
        client.run();
        return client;
    }

    /** Runs one command; all but wait and quit on the client thread, returning once that tick is over. */
    public static String command(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "" -> { return ""; }
            case "wait" -> { Thread.sleep(Long.parseLong(words[1])); return ""; }
            case "quit" -> System.exit(0);
        }
        class_310 client = class_310.method_1551();
        CompletableFuture<String> done = new CompletableFuture<>();
        client.execute(() -> {
            try {
                done.complete(apply(client, words));
            } catch (Exception e) {
                done.completeExceptionally(e);
            }
        });
        String out = done.get();
        CompletableFuture<Void> nextTick = new CompletableFuture<>();
        client.execute(() -> nextTick.complete(null));
        nextTick.get();
        return out;
    }

    private static String apply(class_310 client, String[] words) throws Exception {
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "key" -> class_304.press(Integer.parseInt(words[1]));
            case "click", "scroll" -> {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                client.mouseX = (int) x;
                client.mouseY = (int) y;
                if (screen == null) return "";
                if (words[0].equals("click")) screen.method_25402(new class_11909(x, y, 0), false);
                else screen.method_25401(x, y, 0, Double.parseDouble(words[3]));
            }
            case "screenshot" -> ImageIO.write(client.frame, "png", new File(words[1]));
            case "join" -> client.players.add(new class_742(UUID.fromString(words[1])));
            case "players" -> { return String.join("\n", client.drawnPlayers.values()); }
            default -> { return "unknown command: " + words[0]; }
        }
        return "";
    }
}
