/*
 * Detects two device variants. isMiui looks in build.prop for any of three MIUI keys. hasSmartBar
 * checks whether android.os.Build has a public method named hasSmartBar. Both return false instead
 * of throwing when the lookup fails.
 */
package com.jalrito.hidden.recorder.utils;

import android.os.Build;

import java.lang.reflect.Method;

public class RomUtil {

    public static boolean isMiui() {
        try {
            // Reads build.prop again on every call; a read failure counts as not MIUI.
            final BuildPropReader buildPropReader = BuildPropReader.getInstance();

            return buildPropReader.getProperty("ro.miui.ui.version.code", null) != null
                    || buildPropReader.getProperty("ro.miui.ui.version.name", null) != null
                    || buildPropReader.getProperty("ro.miui.internal.storage", null) != null;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasSmartBar() {
        try {
            // getMethod throws NoSuchMethodException when the method is absent, and the catch
            // turns that into false.
            final Method method = Build.class.getMethod("hasSmartBar");
            if(method == null) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
