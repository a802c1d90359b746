/*
 * Static helpers for the recorder: zoom label formatting, free space on a path, sending user
 * feedback through ACRA, probing whether a path can be written, and ordering camera preview sizes.
 * The helpers share no fields. reportFeedback does change ACRA's global setup, and it ends by
 * reinitialising ACRA with a fresh default configuration.
 */
package com.jalrito.hidden.recorder.utils;

import android.app.Application;
import android.hardware.Camera;
import android.os.Build;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ACRAConfigurationException;
import org.acra.ReportingInteractionMode;

public class RecorderUtil {

    public static String formatZoom(int zoom)
    {
        // The first division is integer division, so the last digit is dropped: 250 gives 25, then
        // 2.5, so "2.5X"; 105 gives 10, then "1.0X".
        return String.valueOf(zoom/10/10.0f )+"X";
    }

    public static float getFreeSpaceMb(File file)
    {
        // 1000 is returned if StatFs fails, for example on a path that cannot be queried.
        float freeSpace=1000;
        try {
            StatFs statFs=new StatFs(file.getPath());
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
                freeSpace = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            } else {
                // The block size is cast to long before multiplying, so large volumes do not
                // overflow int arithmetic.
                freeSpace = (long) statFs.getBlockSize() * statFs.getAvailableBlocks();
            }
            // Converts bytes to mebibytes: 2147483648 bytes gives 2048.
            freeSpace=freeSpace/(1024f*1024f);
        }catch (Exception e)
        {
        }
        return freeSpace;
    }

    public static void  reportFeedback(Application context, String feedback)
    {
        // Switches ACRA to toast mode and attaches the feedback as custom data. It then sends a
        // report built around an empty RuntimeException.
        ACRAConfiguration config = ACRA.getConfig();
        try {
            // If setMode throws, the exception is printed and ACRA is still initialised with this
            // configuration.
            config.setMode(ReportingInteractionMode.TOAST);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }

        ACRA.init(context, config);
        ACRA.getErrorReporter().putCustomData("Feedback", feedback);
        ACRA.getErrorReporter().handleException(new RuntimeException());

        // Re-initialises ACRA with a new default configuration, so later reports do not keep the
        // toast mode set above.
        ACRA.init(context, ACRA.getNewDefaultConfig(context));

    }
    /**
     * Writes a probe file at path and deletes it afterwards. Any existing file there is
     * overwritten and removed; one that cannot be opened or written stays, and the answer is false.
     */
    public static boolean canWriteFile(String path)
    {
        boolean canWrite=false;
        try (FileOutputStream fileOutputStream=new FileOutputStream(path)) {
            fileOutputStream.write("Demo".getBytes());
        }
        catch (Exception e)
        {
            // A path that cannot be opened or written returns false at once, before any delete.
            return false;
        }
        try {
            // true depends on the file existing after the write. The file is deleted in both
            // branches.
            if (new File(path).exists()) {
                new File(path).delete();
                canWrite = true;
            } else {
                new File(path).delete();
                canWrite = false;
            }
        }
        catch (Exception e)
        {

        }
        return canWrite;
    }


    public static List<Camera.Size> sortPreviewSizes(List<Camera.Size> sizes)
    {

        List<Camera.Size> lowRes=new ArrayList<Camera.Size>();
        List<Camera.Size> highRes=new ArrayList<Camera.Size>();

        // Sorts the caller's list in place, with the largest area first.
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size t1) {

                return compareByArea(size,t1);
            }

            public int compareByArea(Camera.Size size1, Camera.Size size2) {
                // Returns the difference of areas, so a larger second size gives a positive value
                // and sorts first.
                return (size2.width * size2.height) - (size1.width * size1.height);
            }

        });
        for(Camera.Size s:sizes)
        {
            // A size counts as high resolution only when both sides exceed 1080. Those sizes are
            // moved after all others, and each group keeps its descending order. For example,
            // 3840x2160, 1920x1080 and 1280x720 become 1920x1080, 1280x720, 3840x2160.
            if(s.height>1080 && s.width>1080)
            {
                highRes.add(s);
            }else
            {
                lowRes.add(s);
            }
        }
        lowRes.addAll(highRes);
        return lowRes;
    }

}
