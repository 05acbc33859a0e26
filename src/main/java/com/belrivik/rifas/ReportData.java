package com.belrivik.rifas;

// Plain holder for layout values
public final class ReportData {
    /**
     * These are raw fields with no checks. Their units and ranges are set by whoever fills them.
     */
    public double offsetX;
    public double offsetY;
    public int columns;
    public int rows;
    public double scale;

}
