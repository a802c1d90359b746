/*
 * Decides whether the app may draw over other apps. Only devices that RomUtil reports as MIUI or
 * as having a smart bar are checked; on all other devices the answer is true. On KitKat and later,
 * AppOpsManager.checkOp is called by reflection. On older MIUI, a bit in the application flags
 * decides.
 */
package com.jalrito.hidden.recorder.utils;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Binder;
import android.os.Build;

import java.lang.reflect.Method;

public class AppOpsUtil {

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlays(Context context) {
        boolean hasSpecialPermission = RomUtil.hasSmartBar() || RomUtil.isMiui();

        if (!hasSpecialPermission) {
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The op number 24 is passed to checkOp unchanged.
            return checkOpAllowed(context, 24);
        } else {
            if (RomUtil.isMiui()) {
                // Before KitKat, MIUI counts as allowed only when bit 0x8000000 of the application
                // flags is set.
                return (context.getApplicationInfo().flags & 0x8000000) == 0x8000000;
            }
            return true;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean checkOpAllowed(Context context, int op) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager manager = (AppOpsManager) context
                    .getSystemService(Context.APP_OPS_SERVICE);

            try {
                Class<?> cls = manager.getClass();
                Class[] params = new Class[3];
                params[0] = int.class;
                params[1] = int.class;
                params[2] = String.class;
                // checkOp(int, int, String) is found by reflection and called with the calling uid
                // and this package name. A failed lookup or invoke is logged and falls through to
                // false.
                Method method = cls.getDeclaredMethod("checkOp", params);
                int result = (Integer) method.invoke(manager, op,
                        Binder.getCallingUid(), context.getPackageName());
                // Only MODE_ALLOWED counts as permission; every other mode gives false.
                return result == AppOpsManager.MODE_ALLOWED;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return false;
        }
        return false;
    }
}
