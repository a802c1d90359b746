/*
 * Loads the system build.prop into a Properties object and answers key lookups from it. Each
 * getInstance call rereads the file, and an IOException from opening or reading it reaches the
 * caller.
 */
package com.jalrito.hidden.recorder.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class BuildPropReader {

    private final Properties properties;

    private BuildPropReader() throws IOException {
        properties = new Properties();

        File file = new File(Environment.getRootDirectory(), "build.prop");
        try (FileInputStream fis = new FileInputStream(file)) {
            properties.load(fis);
        }
    }

    public String getProperty(String name, String defaultValue) {
        // Returns defaultValue when the key is absent, so passing null makes absence testable.
        return properties.getProperty(name, defaultValue);
    }

    public static BuildPropReader getInstance() throws IOException {
        return new BuildPropReader();
    }
}
