/*
 * Stand-in for Firebase Remote Config, which no package registry serves: only what the app calls.
 * The values are read from the JSON file named by the system property "firebase.remoteconfig.file",
 * one key per value, as the console would hold them. Without that file every value is its default.
 */
package com.google.firebase.remoteconfig;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class FirebaseRemoteConfig {

    public static final String CONFIG_FILE_PROPERTY = "firebase.remoteconfig.file";
    private final JSONObject values;

    private FirebaseRemoteConfig(JSONObject values) {
        this.values = values;
    }

    /**
     * The values as the configuration file holds them now.
     */
    public static FirebaseRemoteConfig getInstance() {
        String path = System.getProperty(CONFIG_FILE_PROPERTY, "");
        JSONObject values = new JSONObject();
        try {
            if (!path.isEmpty() && new File(path).isFile()) {
                values = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            throw new IllegalStateException("Remote config file " + path + " can't be read", e);
        }
        return new FirebaseRemoteConfig(values);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public String getString(String key) {
        return values.optString(key, "");
    }
}
