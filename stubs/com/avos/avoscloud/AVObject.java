// Stand-in for the cloud storage SDK, whose service can't be had here: records live in memory,
// per class name, for the life of the process. Only the members this app calls are written.
package com.avos.avoscloud;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {
    /** class name -> object id -> the saved fields */
    static final Map<String, Map<String, Map<String, Object>>> STORE = new HashMap<>();
    private static int lastId;

    private final String className;
    private String objectId;
    final Map<String, Object> fields = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    AVObject(String className, String objectId, Map<String, Object> fields) {
        this(className);
        this.objectId = objectId;
        this.fields.putAll(fields);
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public String getString(String key) {
        return (String) fields.get(key);
    }

    /** The first save adds the record and stamps createdAt; later ones update it. Offline, nothing is kept. */
    public void saveInBackground() {
        runLater(new Runnable() {
            @Override
            public void run() {
                if (!online()) {
                    return;
                }
                if (objectId == null) {
                    // Ids here are a shared counter, so the first saved record of any class gets
                    // "1"; the service makes its own ids, which are not sequential numbers.
                    objectId = String.valueOf(++lastId);
                    fields.put("createdAt", new Date());
                }
                records(className).put(objectId, new HashMap<>(fields));
            }
        });
    }

    static Map<String, Map<String, Object>> records(String className) {
        Map<String, Map<String, Object>> records = STORE.get(className);
        if (records == null) {
            records = new LinkedHashMap<>();
            STORE.put(className, records);
        }
        return records;
    }

    /** Results reach the caller later on the main thread, as from the real service. */
    static void runLater(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }

    static boolean online() {
        ConnectivityManager manager = (ConnectivityManager) ActivityThread.currentApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
