package com.solmezo.capemod;

/**
 * One cape of the published list, as Gson reads it from capes.json.
 */
public class CapeData {
    /**
     * Gson fills these by reflection; a key missing from the JSON leaves null.
     */
    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
