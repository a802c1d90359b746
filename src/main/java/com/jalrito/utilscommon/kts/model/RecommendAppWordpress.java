package com.jalrito.utilscommon.kts.model;

import java.util.List;

/**
 * The recommended apps server's answer.
 */
public class RecommendAppWordpress {

    private List<RecommendApp> recommendApp;

    public List<RecommendApp> getRecommendApp() {
        return recommendApp;
    }
}
