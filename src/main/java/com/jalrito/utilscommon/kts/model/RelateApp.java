package com.jalrito.utilscommon.kts.model;

import java.util.List;

/**
 * A series of related apps, by package name.
 */
public class RelateApp {

    private List<String> apps;

    public List<String> getApps() {
        return apps;
    }
}
