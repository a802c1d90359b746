package com.jalrito.hidden.recorder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the stand-in for the app's servers (stubs/servers.sh) wrote: one file a request under
 * stubs/run/feedback, outbox or crashes.
 */
public final class ServerRecords {

    private static final long START = ManagementFactory.getRuntimeMXBean().getStartTime();

    /** The record of this run in folder that contains the text; idles the main looper while it waits (20 s at most). */
    public static String await(String folder, String text) throws Exception {
        File dir = new File(System.getProperty("servers.records"), folder);
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = dir.listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                if (files[j].lastModified() < START) {
                    continue;
                }
                String record = new String(Files.readAllBytes(files[j].toPath()), StandardCharsets.UTF_8);
                if (record.contains(text)) {
                    return record;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no record in " + dir + " holds " + text);
    }
}
