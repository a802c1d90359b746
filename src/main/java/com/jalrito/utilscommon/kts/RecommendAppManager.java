package com.jalrito.utilscommon.kts;

import android.content.Context;
import android.content.pm.PackageManager;

public class RecommendAppManager {

    private static final RecommendAppManager instance = new RecommendAppManager();

    public static RecommendAppManager getInstance() {
        return instance;
    }

    public boolean isAppInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
