/*
 * Downloads cape images over HTTP in CompletableFuture tasks and registers them as textures
 * through class_310.method_1551().execute. They end up either as list icons keyed by cape id or as
 * per-player capes keyed by UUID. Each loader marks its key as busy before starting and clears the
 * mark when the request ends, so repeated calls during a download return at once. A player lookup
 * first reads the player's cape id under CapeManager.DATABASE_URL, finds its URL in
 * CapeManager.availableCapes, and only then fetches the image.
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

/**
 * Caches of cape textures keyed by player or cape id. The maps are ConcurrentHashMaps because
 * both async tasks and the client thread write them.
 */
public class CapeTextureManager {
    /**
     * Texture id per player and the cape id it was built from; both are written together on the
     * client thread and removed together when the lookup finds no cape.
     */
    public static final Map<UUID, class_2960> PLAYER_CAPES = new ConcurrentHashMap<>();
    public static final Map<UUID, String> PLAYER_CAPE_IDS = new ConcurrentHashMap<>();
    /**
     * Start time of each player's last lookup, used for a 5-second throttle.
     */
    public static final Map<UUID, Long> LAST_CHECK_TIMES = new ConcurrentHashMap<>();
    /**
     * Only containsKey is tested: a present key means a lookup for that player is running.
     */
    public static final Map<UUID, Boolean> PENDING_REQUESTS = new ConcurrentHashMap<>();
    /**
     * Icon texture id per cape id, with a flag below that stays true while that icon downloads.
     */
    public static final Map<String, class_2960> CAPE_ICON_TEXTURES = new ConcurrentHashMap<>();
    public static final Map<String, Boolean> ICON_LOADING_STATUS = new ConcurrentHashMap<>();
    public static class_2960 previewTextureId = null;

    public static void loadCapeIcon(String capeId, String capeUrl) {
        // Returns without work when the icon is ready or downloading, which lets callers invoke
        // this every frame.
        if (CAPE_ICON_TEXTURES.containsKey(capeId) || ICON_LOADING_STATUS.getOrDefault(capeId, false)) return;
        // Set before the task starts, so a second call in the same frame can't start another
        // download.
        ICON_LOADING_STATUS.put(capeId, true);
        CompletableFuture.runAsync(() -> {
            try {
                // Only spaces are escaped; other characters that URI.create rejects make it throw,
                // which ends in the catch.
                String encodedUrl = capeUrl.replace(" ", "%20");
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest imgRequest = HttpRequest.newBuilder().uri(URI.create(encodedUrl)).build();
                HttpResponse<InputStream> imgResponse = client.send(imgRequest, HttpResponse.BodyHandlers.ofInputStream());

                if (imgResponse.statusCode() == 200) {
                    class_1011 image;
                    try (InputStream imgBody = imgResponse.body()) { image = class_1011.method_4309(imgBody); }
                    // The id is lowercased and every character outside a-z, 0-9, /, ., _ and -
                    // becomes _, so "Red Cape!" becomes "red_cape_".
                    String safeCapeId = capeId.toLowerCase().replaceAll("[^a-z0-9/._-]", "_");
                    class_2960 iconId = class_2960.method_60655("nebzescape", "cape_icon_" + safeCapeId);

                    // The map entry is written after registration and on the same thread, so a
                    // reader never gets an icon id before it is registered.
                    class_310.method_1551().execute(() -> {
                        class_1043 texture = new class_1043(() -> "nebzescape/cape_icon_" + safeCapeId, image);
                        class_310.method_1551().method_1531().method_4616(iconId, texture);
                        CAPE_ICON_TEXTURES.put(capeId, iconId);
                        ICON_LOADING_STATUS.put(capeId, false);
                    });
                } else {
                    // Nothing is cached on a non-200 status, so the next call tries the download
                    // again.
                    imgResponse.body().close();
                    ICON_LOADING_STATUS.put(capeId, false);
                }
            } catch (Exception e) {
                ICON_LOADING_STATUS.put(capeId, false);
                e.printStackTrace();
            }
        });
    }

    public static void loadPlayerCape(UUID uuid) {
        long currentTime = System.currentTimeMillis();
        long lastCheck = LAST_CHECK_TIMES.getOrDefault(uuid, 0L);
        // Skips while a lookup runs or within 5000 ms of the last start; a start at 10000 blocks
        // calls until 15000. The time is stored before the request, so failed lookups are
        // throttled too.
        if (PENDING_REQUESTS.containsKey(uuid) || (currentTime - lastCheck) < 5000) return;
        PENDING_REQUESTS.put(uuid, true);
        LAST_CHECK_TIMES.put(uuid, currentTime);

        CompletableFuture.runAsync(() -> {
            try {
                String firebaseUrl = CapeManager.DATABASE_URL + "/players/" + uuid + ".json";
                HttpClient client = HttpClient.newHttpClient();
                HttpRequest request = HttpRequest.newBuilder().uri(URI.create(firebaseUrl)).build();
                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

                // A body of literal null means no cape is stored for this UUID and falls to the
                // else branch, like a non-200 status.
                if (response.statusCode() == 200 && response.body() != null && !response.body().equals("null")) {
                    // Strips JSON quotes, so "\"gold\"" becomes gold.
                    String capeId = response.body().replace("\"", "").trim();

                    // Same cape as already loaded: no download, just release the pending mark.
                    if (capeId.equals(PLAYER_CAPE_IDS.get(uuid))) {
                        PENDING_REQUESTS.remove(uuid);
                        return;
                    }

                    String capeUrl = null;
                    // Locks the shared list while searching; an id missing from it leaves the
                    // player's current texture as it is.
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
                        // Includes the dash-free UUID as well as the cape id, so each player gets
                        // a texture of their own even for the same cape.
                        class_2960 textureId = class_2960.method_60655("nebzescape", "cape_" + uuid.toString().toLowerCase().replace("-", "") + "_" + safeCapeId);

                        class_310.method_1551().execute(() -> {
                            class_1043 texture = new class_1043(() -> "nebzescape/cape_" + uuid.toString().toLowerCase().replace("-", "") + "_" + safeCapeId, image);
                            class_310.method_1551().method_1531().method_4616(textureId, texture);
                            PLAYER_CAPES.put(uuid, textureId);
                            PLAYER_CAPE_IDS.put(uuid, capeId);
                            // Released only after registration, so no second lookup for this
                            // player can start in between.
                            PENDING_REQUESTS.remove(uuid);
                        });
                    } else {
                        imgResponse.body().close();
                        PENDING_REQUESTS.remove(uuid);
                    }
                } else {
                    // The mappings are removed on the client thread, while the pending mark is
                    // cleared right away on this one.
                    class_310.method_1551().execute(() -> {
                        PLAYER_CAPES.remove(uuid);
                        PLAYER_CAPE_IDS.remove(uuid);
                    });
                    PENDING_REQUESTS.remove(uuid);
                }
            } catch (Exception e) {
                PENDING_REQUESTS.remove(uuid);
                e.printStackTrace();
            }
        });
    }
}
