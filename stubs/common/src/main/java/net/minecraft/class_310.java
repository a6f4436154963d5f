package net.minecraft;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

/**
 * Stand-in for Minecraft's MinecraftClient: one instance, a loop of 20 ticks a second that runs the
 * tasks given to execute, fires END_CLIENT_TICK and draws a frame (the players, the HUD, then the
 * open screen) into an image.
 */
public class class_310 implements Executor {
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final class_327 field_1772 = new class_327();
    private final class_1060 textureManager = new class_1060();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** The world: the local player first, then those who joined; and how each was drawn last frame. */
    public final List<class_742> players = new ArrayList<>();
    public final Map<UUID, String> drawnPlayers = new LinkedHashMap<>();
    /** The last frame, and what was drawn on it. */
    public final BufferedImage frame;
    public class_332 context;
    public int mouseX;
    public int mouseY;

    public class_310(class_746 player, int width, int height) {
        instance = this;
        field_1724 = player;
        players.add(player);
        frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    }

    public static class_310 method_1551() {
        return instance;
    }

    @Override
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) screen.init(this, frame.getWidth(), frame.getHeight());
    }

    /** Starts the loop on the render thread. */
    public void run() {
        Thread thread = new Thread(() -> {
            while (true) {
                long start = System.nanoTime();
                tick();
                long rest = 50 - (System.nanoTime() - start) / 1_000_000;
                try {
                    if (rest > 0) Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "Render thread");
        thread.setDaemon(true);
        thread.start();
    }

    private void tick() {
        // Only tasks queued before this tick run now; later ones wait a tick, while Minecraft's
        // loop drains the queue.
        for (int queued = tasks.size(); queued > 0; queued--) safely(tasks.poll());
        // A throwing handler is printed and skipped; in Minecraft it crashes the game.
        safely(() -> ClientTickEvents.END_CLIENT_TICK.handlers().forEach(handler -> handler.onEndTick(this)));
        safely(this::render);
    }

    private void render() {
        class_332 drawing = new class_332(frame, textureManager);
        drawing.method_25294(0, 0, frame.getWidth(), frame.getHeight(), 0xFF6B8CC7);
        drawnPlayers.clear();
        for (int i = 0; i < players.size(); i++) {
            class_742 player = players.get(i);
            drawnPlayers.put(player.method_5667(), PlayerFrame.draw(drawing, player, 10 + 30 * i, frame.getHeight() - 42));
        }
        HudRenderCallback.EVENT.handlers().forEach(hud -> hud.onHudRender(drawing, 1.0F));
        if (field_1755 != null) field_1755.method_25394(drawing, mouseX, mouseY, 1.0F);
        context = drawing;
    }

    private static void safely(Runnable step) {
        try {
            step.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
