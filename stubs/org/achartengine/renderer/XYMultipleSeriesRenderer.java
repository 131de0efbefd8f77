// Stand-in for AChartEngine's XY renderer (org.achartengine.renderer.XYMultipleSeriesRenderer), as
// custom/PdfChartHelper calls it: axis ranges, bar sizes, axis labels and their colours.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.LinkedHashMap;
import java.util.Map;

public class XYMultipleSeriesRenderer extends DefaultRenderer {

    private double xAxisMin;
    private double xAxisMax;
    private double yAxisMin;
    private double yAxisMax;
    private double barSpacing;
    private float barWidth = -1;
    private float axisTitleTextSize = 12;
    private float xLabelsAngle;
    private float xLabelsPadding;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private String yTitle = "";
    private int xLabels = 5;
    private int yLabels = 5;
    private int marginsColor = Color.TRANSPARENT;
    private int gridColor = Color.argb(75, 200, 200, 200);
    private int xLabelsColor = Color.LTGRAY;
    private final int[] yLabelsColor = new int[] {Color.LTGRAY};
    private boolean panXEnabled = true;
    private boolean panYEnabled = true;
    private boolean zoomXEnabled = true;
    private boolean zoomYEnabled = true;
    private final Map<Double, String> xTextLabels = new LinkedHashMap<Double, String>();

    public XYMultipleSeriesRenderer() {
    }

    /** Sets the X labels' alignment. */
    public void setXLabelsAlign(Paint.Align align) {
        this.xLabelsAlign = align;
    }

    /** Sets the Y labels' alignment. */
    public void setYLabelsAlign(Paint.Align align) {
        this.yLabelsAlign = align;
    }

    /** Sets the Y axis title; scale is the Y scale it belongs to. */
    public void setYTitle(String title, int scale) {
        this.yTitle = title;
    }

    /** Sets whether panning along X and Y is enabled. */
    public void setPanEnabled(boolean x, boolean y) {
        this.panXEnabled = x;
        this.panYEnabled = y;
    }

    /** Sets whether zooming along X and Y is enabled. */
    public void setZoomEnabled(boolean x, boolean y) {
        this.zoomXEnabled = x;
        this.zoomYEnabled = y;
    }

    /** Sets the X axis minimum. */
    public void setXAxisMin(double min) {
        this.xAxisMin = min;
    }

    /** Sets the X axis maximum. */
    public void setXAxisMax(double max) {
        this.xAxisMax = max;
    }

    /** Sets the Y axis minimum. */
    public void setYAxisMin(double min) {
        this.yAxisMin = min;
    }

    /** Sets the Y axis maximum. */
    public void setYAxisMax(double max) {
        this.yAxisMax = max;
    }

    /** Sets the spacing between bars, as a share of the bar width. */
    public void setBarSpacing(double spacing) {
        this.barSpacing = spacing;
    }

    /** Sets the axis titles' text size. */
    public void setAxisTitleTextSize(float textSize) {
        this.axisTitleTextSize = textSize;
    }

    /** Sets the bar width in pixels. */
    public void setBarWidth(float width) {
        this.barWidth = width;
    }

    /** Sets the X labels' angle in degrees. */
    public void setXLabelsAngle(float angle) {
        this.xLabelsAngle = angle;
    }

    /** Sets the padding between the X axis and its labels; the simple drawing does not use it, it is only kept. */
    public void setXLabelsPadding(float padding) {
        this.xLabelsPadding = padding;
    }

    /** Sets the approximate number of numeric X labels. */
    public void setXLabels(int count) {
        this.xLabels = count;
    }

    /** Sets the approximate number of Y labels. */
    public void setYLabels(int count) {
        this.yLabels = count;
    }

    /** Sets the colour of the margins. */
    public void setMarginsColor(int color) {
        this.marginsColor = color;
    }

    /** Sets the grid colour. */
    public void setGridColor(int color) {
        this.gridColor = color;
    }

    /** Sets the X labels' colour. */
    public void setXLabelsColor(int color) {
        this.xLabelsColor = color;
    }

    /** Sets the Y labels' colour of a Y scale. */
    public void setYLabelsColor(int scale, int color) {
        this.yLabelsColor[scale] = color;
    }

    /** Adds a text label at the X value x. */
    public void addXTextLabel(double x, String text) {
        xTextLabels.put(x, text);
    }

    public double getXAxisMin() {
        return xAxisMin;
    }

    public double getXAxisMax() {
        return xAxisMax;
    }

    public double getYAxisMin() {
        return yAxisMin;
    }

    public double getYAxisMax() {
        return yAxisMax;
    }

    public double getBarSpacing() {
        return barSpacing;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public float getAxisTitleTextSize() {
        return axisTitleTextSize;
    }

    public float getXLabelsAngle() {
        return xLabelsAngle;
    }

    public Paint.Align getXLabelsAlign() {
        return xLabelsAlign;
    }

    public Paint.Align getYLabelsAlign() {
        return yLabelsAlign;
    }

    public String getYTitle() {
        return yTitle;
    }

    public int getYLabels() {
        return yLabels;
    }

    public int getMarginsColor() {
        return marginsColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public int getXLabelsColor() {
        return xLabelsColor;
    }

    public int getYLabelsColor(int scale) {
        return yLabelsColor[scale];
    }

    public Map<Double, String> getXTextLabels() {
        return xTextLabels;
    }
}
