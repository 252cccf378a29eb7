/*
 * Key/value settings kept in a Properties file under the activity's files directory, layered over
 * an optional fallback file. loadAll reads the fallback first and then the main file, so main
 * entries win; put loads lazily, changes one key and rewrites the main file with the whole merged
 * set.
 */
package app.dialog;

import android.app.Activity;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

public final class SettingsStore {
    public String filePath = null;
    public String fallbackPath = null;
    public Properties properties = null;

    public SettingsStore(Activity c, String path, String fallback) {
        filePath = c.getFilesDir().getAbsolutePath() + "/" + path;
        if (fallback != null) {
            fallbackPath = c.getFilesDir().getAbsolutePath() + "/" + fallback;
        }
    }

    /**
     * Returns empty properties when the file is missing or reading fails; errors are not reported.
     */
    public final Properties loadFile(String path) {
        Properties properties = new Properties();
        FileReader f = null;
        try {
            File file = new File(path);
            try {
                if (file.exists()) {
                    f = new FileReader(path);
                    properties.load(f);
                }
            } finally {
                if (f != null) {
                    f.close();
                }
            }
        } catch (IOException e) {
        }
        return properties;
    }

    public final void loadAll() {
        properties = new Properties();
        try {
            if (fallbackPath != null) {
                Properties p = loadFile(fallbackPath);
                properties.putAll(p);
            }
            // Skipped when both paths are the same, since that file was already read.
            if (!filePath.equals(fallbackPath)) {
                Properties p = loadFile(filePath);
                properties.putAll(p);
            }
        } catch (Exception e) {
        }
    }

    public void put(String key, String value) {
        if (properties == null) {
            loadAll();
        }
        // A null value deletes the key.
        if (value == null) {
            properties.remove(key);
        } else {
            properties.setProperty(key, value);
        }
        FileWriter f = null;
        try {
            // The store writes every loaded key, fallback ones included, into the main file; write
            // failures are dropped silently.
            f = new FileWriter(filePath);
            properties.store(f, "settings");
        } catch (IOException e) {
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {}
            }
        }
    }
}
