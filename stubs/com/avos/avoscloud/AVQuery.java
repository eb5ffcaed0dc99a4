// Stand-in for the cloud storage SDK's query: it searches the in-memory records of AVObject.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVQuery<T extends AVObject> {
    private final String className;
    private final Map<String, Object> conditions = new HashMap<>();
    private String orderKey;
    /**
     * With no limit set, this stub returns every match, unlike the service, which returns at most
     * 100 records by default.
     */
    private int limit = Integer.MAX_VALUE;

    public AVQuery(String className) {
        this.className = className;
    }

    public void whereEqualTo(String key, Object value) {
        conditions.put(key, value);
    }

    public void orderByAscending(String key) {
        orderKey = key;
    }

    public void limit(int limit) {
        this.limit = limit;
    }

    /** Offline, the callback gets an AVException with code 100 instead of records. */
    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        AVObject.runLater(new Runnable() {
            @Override
            public void run() {
                if (!AVObject.online()) {
                    callback.done(null, new AVException(100, "Connection failed"));
                    return;
                }
                List<T> found = new ArrayList<>();
                for (Map.Entry<String, Map<String, Object>> record : AVObject.records(className).entrySet()) {
                    if (record.getValue().entrySet().containsAll(conditions.entrySet())) {
                        found.add((T) new AVObject(className, record.getKey(), record.getValue()));
                    }
                }
                if (orderKey != null) {
                    found.sort(Comparator.comparing(object -> (Comparable<Object>) object.fields.get(orderKey)));
                }
                callback.done(found.subList(0, Math.min(limit, found.size())), null);
            }
        });
    }
}
