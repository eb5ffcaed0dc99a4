/*
 * Keeps one shared permissions object for the current organisation; loading replaces it whole, and
 * null resets it to an empty object, so the field is never null.
 */
package com.telrolia.jsyIM.permission;

import org.json.JSONObject;

/**
 * Holds the permission data of the current organisation.
 */
public class PersimmsionBiz {
    private static final PersimmsionBiz instance = new PersimmsionBiz();
    private JSONObject permissions = new JSONObject();

    public static PersimmsionBiz getInstance() {
        return instance;
    }

    /** Loads the given permissions into the cache; null empties it. */
    public void loadPermissionCacheData(JSONObject permissions) {
        this.permissions = permissions != null ? permissions : new JSONObject();
    }
}
