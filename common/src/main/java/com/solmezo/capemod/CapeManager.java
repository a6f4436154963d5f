package com.solmezo.capemod;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_310;

public class CapeManager {
    /**
     * Replaced in place and never reassigned here, since fetchCapes and copyOfAvailableCapes lock
     * on this object; read it through copyOfAvailableCapes.
     */
    public static List<CapeData> availableCapes = new ArrayList<>();

    // The published list and the players' database; a system property may point each elsewhere.
    private static final String CAPES_URL = System.getProperty("nebzescape.capesUrl",
            "https://raw.githubusercontent.com/example-user/example-capes/main/capes.json");
    public static final String DATABASE_URL = System.getProperty("nebzescape.databaseUrl", "https://capes-db.example");

    /**
     * One thread, so fetches never overlap; a fetch running past 5 s delays the next instead.
     */
    private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    /**
     * Each call adds another schedule; the first fetch runs at once. fetchCapes catches its own
     * exceptions, since one escaping would stop all later runs.
     */
    public static void startAutoRefresh() {
        scheduler.scheduleAtFixedRate(() -> {
            fetchCapes();
        }, 0, 5, TimeUnit.SECONDS);
    }

    public static void fetchCapes() {
        try {
            // The timestamp and the no-cache headers keep caches between here and the host from
            // returning an old list.
            String githubJsonUrl = CAPES_URL + "?t=" + System.currentTimeMillis();
            HttpClient client = HttpClient.newHttpClient();
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(githubJsonUrl))
                    .header("Cache-Control", "no-cache, no-store, must-revalidate")
                    .header("Pragma", "no-cache")
                    .build();

            HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());

            if (response.statusCode() == 200 && response.body() != null) {
                Gson gson = new Gson();
                List<CapeData> fetchedCapes = gson.fromJson(response.body(), new TypeToken<List<CapeData>>(){}.getType());
                // Gson gives null for an empty body or a JSON null; the old list stays then, as it
                // does for any status but 200 or a failure.
                if (fetchedCapes != null) {
                    // Cleared and refilled under the lock so a copy never sees the list half
                    // filled.
                    synchronized (availableCapes) {
                        availableCapes.clear();
                        availableCapes.addAll(fetchedCapes);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // A copy taken under the list's lock, as the 5 s refresh clears and refills the list.
    public static List<CapeData> copyOfAvailableCapes() {
        synchronized (availableCapes) {
            return new ArrayList<>(availableCapes);
        }
    }

    /**
     * Returns at once; the request runs on the common pool and game state is touched only back on
     * the client thread via execute.
     */
    public static void setPlayerCape(String playerUuid, String capeId) {
        // نرفع الطلب لــ Firebase في الخلفية
        CompletableFuture.runAsync(() -> {
            try {
                String firebaseUrl = DATABASE_URL + "/players/" + playerUuid + ".json";
                HttpClient client = HttpClient.newHttpClient();
                // Gson writes the id as a JSON string: c4 is sent as "c4".
                String jsonBody = new Gson().toJson(capeId); // إرسال الكود كنص مباشر في سطر واحد

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(firebaseUrl))
                        .header("Content-Type", "application/json")
                        .method("PUT", HttpRequest.BodyPublishers.ofString(jsonBody)) // استخدام PUT لمسح القديم واستبداله
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // The menu has already said the cape was saved, so a refused write says otherwise.
                if (response.statusCode() != 200) class_310.method_1551().execute(() -> CapeNotification.show("The cape could not be saved!"));

                // إبلاغ اللعبة فوراً إن الكيب قد تبدل لكي يتطابق الجميع
                class_310.method_1551().execute(() -> {
                    UUID uuidObj = UUID.fromString(playerUuid);
                    CapeTextureManager.PLAYER_CAPES.remove(uuidObj);
                    CapeTextureManager.PLAYER_CAPE_IDS.remove(uuidObj);
                    CapeTextureManager.LAST_CHECK_TIMES.put(uuidObj, 0L);
                    CapeTextureManager.loadPlayerCape(uuidObj);
                });
            } catch (Exception e) { e.printStackTrace(); class_310.method_1551().execute(() -> CapeNotification.show("The cape could not be saved!")); }
        });
    }

    /**
     * Like setPlayerCape, but afterwards only resets the caches, without calling loadPlayerCape.
     */
    public static void removePlayerCape(String playerUuid) {
        // إرسال طلب مسح الكيب لــ Firebase في الخلفية
        CompletableFuture.runAsync(() -> {
            try {
                String firebaseUrl = DATABASE_URL + "/players/" + playerUuid + ".json";
                HttpClient client = HttpClient.newHttpClient();

                HttpRequest request = HttpRequest.newBuilder()
                        .uri(URI.create(firebaseUrl))
                        .DELETE() // الطلب هو DELETE مباشرة
                        .build();

                HttpResponse<String> response = client.send(request, HttpResponse.BodyHandlers.ofString());
                // The menu has already said the cape was removed, so a refused delete says otherwise.
                if (response.statusCode() != 200) class_310.method_1551().execute(() -> CapeNotification.show("The cape could not be removed!"));

                // إبلاغ اللعبة إن الكيب تمت إزالته بنجاح
                class_310.method_1551().execute(() -> {
                    UUID uuidObj = UUID.fromString(playerUuid);
                    CapeTextureManager.PLAYER_CAPES.remove(uuidObj);
                    CapeTextureManager.PLAYER_CAPE_IDS.remove(uuidObj);
                    CapeTextureManager.LAST_CHECK_TIMES.put(uuidObj, 0L); // تصفير الوقت للتحديث الفوري
                });
            } catch (Exception e) { e.printStackTrace(); class_310.method_1551().execute(() -> CapeNotification.show("The cape could not be removed!")); }
        });
    }
}
