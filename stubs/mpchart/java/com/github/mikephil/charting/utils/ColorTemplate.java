// Stand-in for MPAndroidChart 2.x ColorTemplate: a set of bar colours.
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {
    public static final int[] COLORFUL_COLORS = {
            Color.rgb(200, 60, 60), Color.rgb(240, 160, 40), Color.rgb(240, 210, 70),
            Color.rgb(90, 170, 90), Color.rgb(60, 120, 200)
    };
}
