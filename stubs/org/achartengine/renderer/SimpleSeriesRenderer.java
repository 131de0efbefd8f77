// Stand-in for AChartEngine's series renderer (org.achartengine.renderer.SimpleSeriesRenderer), as
// custom/PdfChartHelper calls it: the colour and value-text settings of one series.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class SimpleSeriesRenderer {

    private int color = Color.BLUE;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;
    private Paint.Align chartValuesTextAlign = Paint.Align.CENTER;

    public SimpleSeriesRenderer() {
    }

    /** Sets the series colour. */
    public void setColor(int color) {
        this.color = color;
    }

    /** Sets whether the series' values are written on the chart. */
    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    /** Sets the text size of the series' values. */
    public void setChartValuesTextSize(float textSize) {
        this.chartValuesTextSize = textSize;
    }

    /** Sets the alignment of the series' values. */
    public void setChartValuesTextAlign(Paint.Align align) {
        this.chartValuesTextAlign = align;
    }

    public int getColor() {
        return color;
    }

    public boolean isDisplayChartValues() {
        return displayChartValues;
    }

    public float getChartValuesTextSize() {
        return chartValuesTextSize;
    }

    public Paint.Align getChartValuesTextAlign() {
        return chartValuesTextAlign;
    }
}
