/*
 * Holds the checks every part shares and the tools that drive the client for them. A static block
 * writes icons and a cape list into a temp folder served by CapesServer, and points the mod at it
 * through system properties. It then starts the client through Launcher and waits for all 40
 * capes, so every test starts with the list loaded. Tests act through Launcher commands and read
 * client state on the client thread through onClient. await polls a condition for up to 8 seconds.
 * Each subclass gives where its menu draws cards, icons and buttons and how a worn cape shows in
 * the players line.
 */
package com.solmezo.capemod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.image.BufferedImage;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import javax.imageio.ImageIO;

import net.fabricmc.loader.Launcher;
import net.minecraft.class_310;
import net.minecraft.class_437;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import stubs.CapesServer;

/**
 * The jobs of each part, run as the host starts the mod: entrypoints from fabric.mod.json, mixins
 * applied by the agent, the capes server stand-in on a free loopback port serving a list and PNGs
 * written here; driven by the host's commands. Each part gives where its menu draws things.
 */
abstract class CapeModJobs {
    /**
     * Passed as --uuid, so the local player's players line and database entry use this id.
     */
    static final String LOCAL = "11111111-2222-3333-4444-555555555555";
    /**
     * The number of capes writeList publishes by default; with one more, tests expect 41.
     */
    static final int CAPES = 40;
    static final int RED = 0xFF0000, BLUE = 0x0000FF, GREY = 0x808080, GREEN = 0x00FF00;
    /**
     * Colors read back from the frame: PLACEHOLDER where an icon failed to load, SELECTED on the
     * selected card's top edge.
     */
    static final int PLACEHOLDER = 0x333333, SELECTED = 0x00FF88;
    /**
     * GUI points for the close and refresh buttons and a spot inside the scrolled panel, in
     * Launcher's default 854x480 size.
     */
    static final int[] CLOSE = {800, 20}, REFRESH = {427, 414}, PANEL = {427, 200};
    static final Path FOLDER;
    static final String BASE;
    static final class_310 CLIENT;

    static {
        try {
            FOLDER = Files.createTempDirectory("capes");
            // Port 0 lets the server pick a free port; BASE carries the real one, so the list and
            // icon URLs reach it.
            BASE = "http://127.0.0.1:" + CapesServer.start(0, FOLDER).getAddress().getPort();
            png("red", RED);
            png("blue", BLUE);
            png("grey", GREY);
            // Written before Launcher.start, so the mod's first fetch already finds the list and
            // icons.
            writeList(false);
            // Set before Launcher.start, which runs the mod's entrypoints.
            System.setProperty("nebzescape.capesUrl", BASE + "/capes.json");
            System.setProperty("nebzescape.databaseUrl", BASE);
            CLIENT = Launcher.start("--uuid", LOCAL);
            await(() -> CapeManager.availableCapes.size() == CAPES);
        } catch (Exception e) {
            // A failure here fails loading of the class, so every test in it fails.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The top left corner of the card of the cape at this index, with the list at its top. */
    abstract int[] card(int index);

    /** A point inside the icon of the cape at this index, with the list at its top. */
    abstract int[] icon(int index);

    abstract int[] apply();

    abstract int[] remove();

    /** How the `players` line ends for a player wearing this cape, or none (null). */
    abstract String worn(String capeId);

    @BeforeEach
    void closeMenu() {
        // Clears any screen a previous test left open, on the client thread, so each test starts
        // with no menu.
        onClient(() -> {
            CLIENT.method_1507(null);
            return null;
        });
    }

    @Test
    void startFetchesTheListAndRefreshesItEveryFiveSeconds() throws Exception {
        assertEquals("c0", CapeManager.availableCapes.get(0).getId());
        // Going to 41 and back to 40, each within await's 8 seconds, checks the periodic fetch;
        // the list ends at 40 for later tests.
        writeList(true);
        await(() -> CapeManager.availableCapes.size() == CAPES + 1);
        writeList(false);
        await(() -> CapeManager.availableCapes.size() == CAPES);
    }

    @Test
    void vOpensTheMenu() {
        // 86 is the key code of V, the key the menu's binding uses.
        cmd("key 86");
        assertInstanceOf(CapeScreen.class, screen());
    }

    @Test
    void closeClosesTheMenu() {
        openMenu();
        click(CLOSE);
        assertNull(screen());
    }

    @Test
    void theMenuShowsTheCapesWithTheirIcons() {
        openMenu();
        await(() -> pixel(icon(0)) == RED);
        assertTrue(texts().contains("Cape 3"));
    }

    @Test
    void aClickSelectsACardAndTheChoiceStays() {
        openMenu();
        int[] corner = card(3);
        clickCard(3);
        // The point 5 pixels right of the card's top-left corner shows SELECTED; the same check
        // after reopening shows the choice survives closing.
        assertEquals(SELECTED, pixel(new int[] {corner[0] + 5, corner[1]}));
        click(CLOSE);
        openMenu();
        assertEquals(SELECTED, pixel(new int[] {corner[0] + 5, corner[1]}));
    }

    @Test
    void theWheelScrollsNeverPastTheEnds() {
        openMenu();
        await(() -> pixel(icon(0)) == RED);
        // -1000 scrolls far down, bringing the last card's blue icon into view. +1000 must then
        // return exactly to the top with c0's red icon in place, so scrolling stops at both ends.
        cmd("scroll " + PANEL[0] + " " + PANEL[1] + " -1000");
        await(() -> frameHas(BLUE));
        cmd("scroll " + PANEL[0] + " " + PANEL[1] + " 1000");
        assertEquals(RED, pixel(icon(0)));
    }

    @Test
    void applySavesTheCapeAndThePlayerWearsIt() {
        selectAndApply(4);
        assertNull(screen());
        assertTrue(texts().contains("The cape has been successfully applied and saved!"));
        // The server keeps the value as a JSON string, so c4 reads back with quotes.
        await(() -> database("GET", LOCAL, "").equals("\"c4\""));
        await(() -> player(LOCAL).endsWith(worn("c4")));
    }

    @Test
    void removeDeletesTheCapeAndApplyWithNothingSelectedDoesNothing() {
        selectAndApply(0);
        await(() -> player(LOCAL).endsWith(worn("c0")));
        openMenu();
        click(remove());
        assertNull(screen());
        assertTrue(texts().contains("Cape has been removed successfully!"));
        // Removing stores JSON null, which reads back as the text null.
        await(() -> database("GET", LOCAL, "").equals("null"));
        await(() -> player(LOCAL).endsWith(worn(null)));

        // With nothing chosen after removal, apply must keep the menu open and leave the stored
        // value null.
        openMenu();
        click(apply());
        assertInstanceOf(CapeScreen.class, screen());
        assertEquals("null", database("GET", LOCAL, ""));
    }

    @Test
    void refreshFetchesTheListAndRebuildsTheMenuFromTheTop() throws Exception {
        openMenu();
        // Scrolling away from the top first means c0's red icon back at icon(0) shows the rebuilt
        // menu starts at the top.
        cmd("scroll " + PANEL[0] + " " + PANEL[1] + " -1000");
        await(() -> pixel(icon(0)) != RED);
        writeList(true);
        click(REFRESH);
        assertTrue(texts().contains("The cape list is being updated..."));
        await(() -> CapeManager.availableCapes.size() == CAPES + 1 && pixel(icon(0)) == RED);
        writeList(false);
        await(() -> CapeManager.availableCapes.size() == CAPES);
    }

    @Test
    void anIconThatFailsToLoadShowsThePlaceholder() throws Exception {
        openMenu();
        await(() -> pixel(icon(0)) == RED);
        // c1's URL names missing.png, which has no file at this point, so its load fails.
        assertEquals(PLACEHOLDER, pixel(icon(1)));
    }

    @Test
    void everyPlayerWearsTheCapeTheDatabaseHolds() {
        String joined = "aaaaaaaa-0000-0000-0000-000000000001";
        String other = "aaaaaaaa-0000-0000-0000-000000000002";
        cmd("join " + joined);
        cmd("join " + other);
        // A value written straight to the server must be picked up with no menu action; the other
        // player, with nothing stored, stays without a cape.
        database("PUT", joined, "\"c0\"");
        await(() -> player(joined).endsWith(worn("c0")));
        assertTrue(player(other).endsWith(worn(null)));
        database("DELETE", joined, "");
        await(() -> player(joined).endsWith(worn(null)));
    }

    @Test
    void lookupsWaitFiveSecondsAndAnUnknownCapeIsIgnored() {
        String joined = "aaaaaaaa-0000-0000-0000-000000000003";
        database("PUT", joined, "\"c0\"");
        cmd("join " + joined);
        await(() -> player(joined).endsWith(worn("c0")));
        // One second after a change the player must still wear c0, yet wear c5 within 8 seconds,
        // which fits a lookup every five seconds.
        database("PUT", joined, "\"c5\"");
        cmd("wait 1000");
        assertTrue(player(joined).endsWith(worn("c0")));
        await(() -> player(joined).endsWith(worn("c5")));
        // An id not in the list: after 6 seconds, longer than one lookup period, the player must
        // still wear c5.
        database("PUT", joined, "\"nosuch\"");
        cmd("wait 6000");
        assertTrue(player(joined).endsWith(worn("c5")));
    }

    void selectAndApply(int index) {
        openMenu();
        clickCard(index);
        click(apply());
    }

    void clickCard(int index) {
        // 10 pixels inside the card's top-left corner, so the click lands on the card.
        click(new int[] {card(index)[0] + 10, card(index)[1] + 10});
    }

    static void openMenu() {
        cmd("key 86");
        // Checking at once works because cmd returns only after the tick that follows the key
        // press.
        assertInstanceOf(CapeScreen.class, screen());
    }

    static void click(int[] at) {
        cmd("click " + at[0] + " " + at[1]);
    }

    static String cmd(String line) {
        try {
            // Wraps checked exceptions in AssertionError, so helpers work inside lambdas and
            // report failures as test failures.
            return Launcher.command(line);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static <T> T onClient(Supplier<T> read) {
        CompletableFuture<T> result = new CompletableFuture<>();
        // The read runs on the client thread, so it does not race the tick. The 5 second limit
        // turns a stuck client into a failure instead of a hang.
        CLIENT.execute(() -> result.complete(read.get()));
        try {
            return result.get(5, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static class_437 screen() {
        return onClient(() -> CLIENT.field_1755);
    }

    static int pixel(int[] at) {
        // Masks off the alpha byte so results compare with the 0xRRGGBB constants.
        return onClient(() -> CLIENT.frame.getRGB(at[0], at[1]) & 0xFFFFFF);
    }

    /**
     * Scans every pixel in one client task; used where a color's position is not known, as after
     * scrolling to the end.
     */
    static boolean frameHas(int rgb) {
        return onClient(() -> {
            for (int x = 0; x < CLIENT.frame.getWidth(); x++) {
                for (int y = 0; y < CLIENT.frame.getHeight(); y++) {
                    if ((CLIENT.frame.getRGB(x, y) & 0xFFFFFF) == rgb) return true;
                }
            }
            return false;
        });
    }

    static List<String> texts() {
        // Copies the list on the client thread, so the caller holds a fixed snapshot while drawing
        // goes on.
        return onClient(() -> List.copyOf(CLIENT.context.texts));
    }

    /**
     * Gives empty text for a player not drawn, so endsWith checks fail and await tries again.
     */
    static String player(String uuid) {
        for (String line : cmd("players").split("\n")) {
            if (line.startsWith(uuid)) return line;
        }
        return "";
    }

    /** Asks the capes server for the player's stored value, as the database's clients do. */
    static String database(String method, String uuid, String body) {
        // Each player's value lives at /players/<uuid>.json. The tests GET to read it, PUT the
        // body to set it and DELETE to clear it.
        HttpRequest request = HttpRequest.newBuilder(URI.create(BASE + "/players/" + uuid + ".json"))
                .method(method, HttpRequest.BodyPublishers.ofString(body)).build();
        try {
            return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void await(BooleanSupplier condition) {
        // The condition is checked before each wait, so one already true returns at once. Each 100
        // ms pause goes through cmd.
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Not so within 8 s");
            cmd("wait 100");
        }
    }

    static void png(String name, int rgb) throws Exception {
        // 64x32 of one color, so any sampled point of the drawn icon shows exactly that color.
        BufferedImage image = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) image.setRGB(x, y, rgb);
        }
        ImageIO.write(image, "png", FOLDER.resolve(name + ".png").toFile());
    }

    /** Capes c0 (red icon), c1 (an icon that is not there), c2 (a long name) ... c39 (blue icon); and one more if asked. */
    static void writeList(boolean oneMore) throws Exception {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < CAPES + (oneMore ? 1 : 0); i++) {
            // Index 0 is red, 1 missing and 39 blue, and the rest are grey; with oneMore, c40 is
            // also grey.
            String icon = i == 0 ? "red" : i == 1 ? "missing" : i == CAPES - 1 ? "blue" : "grey";
            String name = i == 2 ? "A very long cape name that cannot fit" : "Cape " + i;
            json.append(i == 0 ? "" : ",").append(String.format("{\"id\":\"c%d\",\"name\":\"%s\",\"url\":\"%s/%s.png\"}", i, name, BASE, icon));
        }
        // Written to a side file, then moved atomically, so the server never serves a half-written
        // list during a periodic fetch.
        Path written = Files.writeString(FOLDER.resolve("capes.json.new"), json.append("]"));
        Files.move(written, FOLDER.resolve("capes.json"), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
