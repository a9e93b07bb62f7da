/*
 * Unlike Firebase, it has no no-argument fetch(), fetchAndActivate() or getValue().
 */
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stands in for Firebase Remote Config here: values are the defaults given by setDefaultsAsync,
 * overridden once fetch() and activate() have run by the flat JSON object in the file named by
 * the system property firebase.remoteconfig.file (default stubs/firebase/remoteconfig.json).
 */
public class FirebaseRemoteConfig {
    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);
    private static final Pattern FALSE = Pattern.compile("^(0|false|f|no|n|off|)$", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched, activated = new HashMap<>();
    private long fetchedAt;

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return FirebaseApp.component(FirebaseRemoteConfig.class);
    }

    /**
     * The settings are ignored in this stub, unlike Firebase, where they set the interval that a
     * no-argument fetch() uses.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultsMap) {
        defaults.clear();
        for (Map.Entry<String, Object> e : defaultsMap.entrySet())
            if (e.getValue() != null) defaults.put(e.getKey(), e.getValue().toString());
        return Tasks.forResult(null);
    }

    /** Reads the config file, unless it was read less than minimumFetchIntervalInSeconds ago. */
    public synchronized Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        long now = System.currentTimeMillis();
        if (fetched != null && now - fetchedAt < minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(null);
        File file = new File(System.getProperty("firebase.remoteconfig.file", "stubs/firebase/remoteconfig.json"));
        try {
            if (!file.isFile()) throw new FileNotFoundException("No Remote Config file " + file);
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!json.isNull(key)) values.put(key, json.get(key).toString());
            }
            fetched = values;
            fetchedAt = now;
            return Tasks.forResult(null);
        } catch (Exception e) {
            // Failures reach the caller as the raw exception here, where Firebase fails with a
            // FirebaseRemoteConfigException.
            return Tasks.forException(e);
        }
    }

    /** Makes the fetched values the active ones; true when that changed anything. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null || fetched.equals(activated)) return Tasks.forResult(false);
        activated = fetched;
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String v = activated.get(key);
        if (v == null) v = defaults.get(key);
        return v == null ? "" : v;
    }

    public synchronized long getLong(String key) {
        for (String v : new String[]{activated.get(key), defaults.get(key)}) {
            try {
                if (v != null) return Long.parseLong(v.trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    public synchronized boolean getBoolean(String key) {
        for (String v : new String[]{activated.get(key), defaults.get(key)}) {
            if (v == null) continue;
            if (TRUE.matcher(v).matches()) return true;
            if (FALSE.matcher(v).matches()) return false;
        }
        return false;
    }
}
