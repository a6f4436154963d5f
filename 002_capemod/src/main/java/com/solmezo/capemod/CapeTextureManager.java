/*
 * Downloads cape images over HTTP on background tasks and registers them as textures, in static
 * maps that the menu and CapeManager read and write. One map holds icon texture ids by cape id,
 * another holds player texture ids by UUID. Before starting its task, each loader marks the key as
 * in flight, and every failure path clears that mark, so repeated calls from a per-frame draw
 * start one download per key. Creating and registering the texture, and the map writes that
 * publish it, are passed to class_310.method_1551().execute; the network calls and image decoding
 * stay on the background task.
 */
package com.solmezo.capemod;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public class CapeTextureManager {
    /**
     * Written in loadPlayerCape only after the texture has been registered; CapeManager removes
     * entries when a cape is set or removed.
     */
    public static final Map<UUID, class_2960> PLAYER_CAPES = new ConcurrentHashMap<>();
    /**
     * loadPlayerCape compares the stored id with this one and skips the download when they match.
     */
    public static final Map<UUID, String> PLAYER_CAPE_IDS = new ConcurrentHashMap<>();
    /**
     * Millisecond time of each player's last lookup start. A lookup younger than 5000 ms blocks a
     * new one; CapeManager writes 0 to allow the next call at once.
     */
    public static final Map<UUID, Long> LAST_CHECK_TIMES = new ConcurrentHashMap<>();
    /**
     * The key's presence, not its value, marks a lookup in flight.
     */
    public static final Map<UUID, Boolean> PENDING_REQUESTS = new ConcurrentHashMap<>();
    public static final Map<String, class_2960> CAPE_ICON_TEXTURES = new ConcurrentHashMap<>();
    /**
     * Set to false on failure so a later call retries; after success it stays true, and the
     * CAPE_ICON_TEXTURES entry short-circuits further calls.
     */
    public static final Map<String, Boolean> ICON_LOADING_STATUS = new ConcurrentHashMap<>();
    public static class_2960 previewTextureId = null;

    public static void loadCapeIcon(String capeId, String capeUrl) {
        // Returns while the icon is registered or in flight; a false left by a failed attempt lets
        // the download start again.
        if (CAPE_ICON_TEXTURES.containsKey(capeId) || ICON_LOADING_STATUS.getOrDefault(capeId, false)) return;
        ICON_LOADING_STATUS.put(capeId, true);

        CompletableFuture.runAsync(() -> {
            try {
                // Only spaces are percent-encoded. A URL that URI.create rejects lands in the
                // catch, which marks the icon for retry.
                String encodedUrl = capeUrl.replace(" ", "%20");
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest imgRequest = HttpRequest.newBuilder().uri(URI.create(encodedUrl)).build();
                HttpResponse<InputStream> imgResponse = client.send(imgRequest, HttpResponse.BodyHandlers.ofInputStream());

                if (imgResponse.statusCode() == 200) {
                    class_1011 image;
                    try (InputStream imgBody = imgResponse.body()) { image = class_1011.method_4309(imgBody); }
                    // Lower-cased, with each character outside a-z, 0-9, /, ., _ and - turned into
                    // _; "Red Cape!" gives cape_icon_red_cape_.
                    class_2960 iconId = class_2960.method_60655("kestrelcapes", "cape_icon_" + capeId.toLowerCase().replaceAll("[^a-z0-9/._-]", "_"));

                    class_310.method_1551().execute(() -> {
                        class_1043 texture = new class_1043(image);
                        class_310.method_1551().method_1531().method_4616(iconId, texture);
                        CAPE_ICON_TEXTURES.put(capeId, iconId);
                    });
                } else {
                    // A non-200 body is closed unread, then the icon is marked for retry.
                    imgResponse.body().close();
                    ICON_LOADING_STATUS.put(capeId, false);
                }
            } catch (Exception e) { ICON_LOADING_STATUS.put(capeId, false); e.printStackTrace(); }
        });
    }

    public static void loadPlayerCape(UUID uuid) {
        long currentTime = System.currentTimeMillis();
        // A player never checked gets 0, so the first call always passes the 5-second test.
        long lastCheck = LAST_CHECK_TIMES.getOrDefault(uuid, 0L);

        // For example, with a last check at 10000 and a call at 13000, 3000 < 5000, so it returns.
        if (PENDING_REQUESTS.containsKey(uuid) || currentTime - lastCheck < 5000L) return;

        // Both marks are set before the task starts, so calls made meanwhile return early.
        PENDING_REQUESTS.put(uuid, true);
        LAST_CHECK_TIMES.put(uuid, currentTime);

        CompletableFuture.runAsync(() -> {
            try {
                String firebaseUrl = CapeManager.DATABASE_URL + "/players/" + uuid + ".json";
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder().uri(URI.create(firebaseUrl)).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                if (response.statusCode() == 200 && response.body() != null && !response.body().equals("null")) {
                    // Every double quote is removed, so the stored JSON string "abc" becomes abc.
                    String capeId = response.body().replace("\"", "").trim();

                    // Same id as the one already applied: nothing to download, so only the
                    // in-flight mark is cleared.
                    if (capeId.equals(PLAYER_CAPE_IDS.get(uuid))) {
                        PENDING_REQUESTS.remove(uuid);
                        return;
                    }

                    String capeUrl = null;
                    // Locks the list as CapeManager does while refilling it. An id not in the list
                    // leaves the player's current cape untouched.
                    synchronized (CapeManager.availableCapes) {
                        for (CapeData data : CapeManager.availableCapes) {
                            if (data.getId().equals(capeId)) {
                                capeUrl = data.getUrl();
                                break;
                            }
                        }
                    }

                    if (capeUrl == null) {
                        PENDING_REQUESTS.remove(uuid);
                        return;
                    }

                    String encodedUrl = capeUrl.replace(" ", "%20");
                    HttpRequest imgRequest = HttpRequest.newBuilder().uri(URI.create(encodedUrl)).build();
                    HttpResponse<InputStream> imgResponse = client.send(imgRequest, HttpResponse.BodyHandlers.ofInputStream());

                    if (imgResponse.statusCode() == 200) {
                        class_1011 image;
                        try (InputStream imgBody = imgResponse.body()) { image = class_1011.method_4309(imgBody); }
                        String safeCapeId = capeId.toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
                        // The name joins the dashless, lower-case UUID with the cleaned cape id,
                        // giving each player and cape pair its own texture name.
                        class_2960 textureId = class_2960.method_60655("kestrelcapes", "cape_" + uuid.toString().toLowerCase().replace("-", "") + "_" + safeCapeId);

                        class_310.method_1551().execute(() -> {
                            class_1043 texture = new class_1043(image);
                            class_310.method_1551().method_1531().method_4616(textureId, texture);
                            PLAYER_CAPES.put(uuid, textureId);
                            PLAYER_CAPE_IDS.put(uuid, capeId);
                            // On success the in-flight mark is cleared only after both maps have
                            // been written.
                            PENDING_REQUESTS.remove(uuid);
                        });
                    } else {
                        imgResponse.body().close();
                        PENDING_REQUESTS.remove(uuid);
                    }
                } else {
                    // إذا كان الرد "null" (أي لا يوجد كيب محفوظ) أو فشل الطلب، تُزال الكيب الحالية
                    class_310.method_1551().execute(() -> {
                        PLAYER_CAPES.remove(uuid);
                        PLAYER_CAPE_IDS.remove(uuid);
                    });
                    // Cleared at once, while the map removals above wait in the queue, so a new
                    // lookup may start before they run.
                    PENDING_REQUESTS.remove(uuid);
                }
            } catch (Exception e) {
                // Any exception, whether from a bad URL, the network or decoding, frees the player
                // for another lookup once 5 seconds have passed.
                PENDING_REQUESTS.remove(uuid);
                e.printStackTrace();
            }
        });
    }
}
