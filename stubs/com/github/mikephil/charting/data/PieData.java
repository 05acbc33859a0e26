// Stand-in for MPAndroidChart's PieData (not served here): the data set a PieChart draws.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.PercentFormatter;

public class PieData {
    private final PieDataSet dataSet;
    private PercentFormatter valueFormatter;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /**
     * Only a PercentFormatter fits here; the library takes any value formatter.
     */
    public void setValueFormatter(PercentFormatter formatter) {
        this.valueFormatter = formatter;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }

    /** Null when none was set. */
    public PercentFormatter getValueFormatter() {
        return valueFormatter;
    }
}
