// Stand-in for MPAndroidChart 2.x BarDataSet: the entries, their label and bar colours.
package com.github.mikephil.charting.data;

import android.content.Context;
import android.graphics.Color;

import androidx.core.content.ContextCompat;

import java.util.List;

public class BarDataSet {
    private final List<BarEntry> entries;
    private final String label;
    private int[] colors = {Color.GRAY};

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** colors holds colour resource ids, resolved through the context. */
    public void setColors(int[] colors, Context context) {
        int[] resolved = new int[colors.length];
        for (int i = 0; i < colors.length; i++) resolved[i] = ContextCompat.getColor(context, colors[i]);
        this.colors = resolved;
    }

    public List<BarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public int[] getColors() {
        return colors;
    }
}
