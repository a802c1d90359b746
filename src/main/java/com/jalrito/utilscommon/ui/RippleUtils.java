package com.jalrito.utilscommon.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

/**
 * Gives a view the theme's touch feedback as its background.
 */
public class RippleUtils {

    public static void applyRipple(Context context, View view) {
        setBackgroundAttribute(context, view, android.R.attr.selectableItemBackground);
    }

    public static void setSelectableBorderlessBackground(Context context, View view) {
        setBackgroundAttribute(context, view, android.R.attr.selectableItemBackgroundBorderless);
    }

    private static void setBackgroundAttribute(Context context, View view, int attribute) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attribute, value, true);
        view.setBackgroundResource(value.resourceId);
    }
}
