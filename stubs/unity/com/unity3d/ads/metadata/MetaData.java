// Stand-in for the Unity Ads SDK (com.unity3d.ads): only what the Unity adapters call.
package com.unity3d.ads.metadata;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.HashMap;
import java.util.Map;

/** Settings for the SDK (privacy among them), kept in the app's storage once committed. */
public class MetaData {
    private final SharedPreferences storage;
    private final Map<String, Object> entries = new HashMap<>();

    public MetaData(Context context) {
        storage = context.getSharedPreferences("com.unity3d.ads.metadata", Context.MODE_PRIVATE);
    }

    public synchronized void set(String key, Object value) {
        entries.put(key, value);
    }

    public synchronized void commit() {
        SharedPreferences.Editor editor = storage.edit();
        for (Map.Entry<String, Object> entry : entries.entrySet()) {
            editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        editor.apply();
    }
}
