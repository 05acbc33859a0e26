// Stand-in for MPAndroidChart's PieDataSet (not served here): the slices with their colours and value text style.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    private final List<PieEntry> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float valueTextSize = 17f;
    private int valueTextColor = Color.BLACK;

    /** The label names the set in a legend, which this chart does not draw. */
    public PieDataSet(List<PieEntry> entries, String label) {
        // The label is dropped; the library's data set keeps it.
        this.entries = new ArrayList<>(entries);
    }

    /** Slices take these colours in turn. */
    public void setColors(int... colors) {
        this.colors = colors.clone();
    }

    /** In dp. */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        this.valueTextColor = color;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }

    public float getValueTextSize() {
        return valueTextSize;
    }

    public int getValueTextColor() {
        return valueTextColor;
    }
}
