/*
 * Wraps the libGDX Preferences store named "Infectors" as a single, lazily created instance. Every
 * value is saved as a string, and each set flushes at once, so reads of other types convert back
 * from text.
 */
package com.lanvovo.infectorsonline.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class DB {
    private Preferences preferences;
    public static DB instance;

    /**
     * The constructor reads Gdx.app, so the first call needs the libGDX application to be running
     * already.
     */
    public static DB getInstance() {
        if(instance == null) {
            instance = new DB();
        }
        return instance;
    }

    private DB() {
        preferences = Gdx.app.getPreferences("Infectors");
    }

    public String get(String key) {
        if(preferences.contains(key)) {
            return preferences.getString(key);
        }
        return null;
    }

    /**
     * The check ignores case: "true" or "1" give true, any other stored text gives false, and a
     * missing key gives def.
     */
    public boolean get(String key, boolean def) {
        String v = get(key);
        if(v == null) {
            return def;
        }
        else {
            v = v.toLowerCase();
            return v.equals("true") || v.equals("1");
        }
    }

    /**
     * A missing key, or text that does not parse as an int, gives def.
     */
    public int get(String key, int def) {
        String v = get(key);
        if(v == null) {
            return def;
        }
        else {
            try {
                return Integer.parseInt(v);
            } catch(Exception ex) {
                return def;
            }
        }
    }

    public void set(String key, String value) {
        preferences.putString(key, value);
        preferences.flush();
    }

    public void set(String key, boolean value) {
        // Booleans are stored as "1" or "0", which the boolean get reads back as false or true.
        preferences.putString(key, value ? "1" : "0");
        preferences.flush();
    }

    public void set(String key, int value) {
        preferences.putString(key, "" + value);
        preferences.flush();
    }

}
