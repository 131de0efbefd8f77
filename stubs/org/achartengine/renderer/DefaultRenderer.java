// Stand-in for AChartEngine's chart renderer (org.achartengine.renderer.DefaultRenderer), as custom/PdfChartHelper
// calls it: chart-wide settings and the series renderers. Settings for interaction
// (zoom, pan, clicks, scrolling) and the legend are only kept; the chart image has none of them.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {

    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private int backgroundColor = Color.BLACK;
    private boolean applyBackgroundColor;
    private float labelsTextSize = 10;
    private int labelsColor = Color.LTGRAY;
    private int axesColor = Color.LTGRAY;
    private float scale = 1;
    private String typefaceName = "sans_serif";
    private int typefaceStyle = Typeface.NORMAL;
    private int[] margins = new int[] {20, 30, 10, 20};
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<SimpleSeriesRenderer>();
    private boolean showGridX;
    private boolean showGridY;
    private boolean showCustomTextGrid;
    private boolean showLegend = true;
    private boolean fitLegend;
    private boolean antialiasing = true;
    private boolean zoomEnabled = true;
    private boolean zoomButtonsVisible;
    private boolean externalZoomEnabled;
    private boolean panEnabled = true;
    private boolean clickEnabled;
    private boolean inScroll;
    private boolean displayValues;

    public DefaultRenderer() {
    }

    /** Sets the chart title. */
    public void setChartTitle(String title) {
        this.chartTitle = title;
    }

    /** Sets the chart title's text size. */
    public void setChartTitleTextSize(float textSize) {
        this.chartTitleTextSize = textSize;
    }

    /** Sets whether the background colour is painted. */
    public void setApplyBackgroundColor(boolean apply) {
        this.applyBackgroundColor = apply;
    }

    /** Adds a series renderer. */
    public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    /** Sets the text typeface by family name and style. */
    public void setTextTypeface(String typefaceName, int style) {
        this.typefaceName = typefaceName;
        this.typefaceStyle = style;
    }

    /** Sets the margins: top, left, bottom, right. */
    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    /** Sets the background colour. */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    /** Sets the labels' text size. */
    public void setLabelsTextSize(float textSize) {
        this.labelsTextSize = textSize;
    }

    /** Sets whether the grid lines along the X axis are shown. */
    public void setShowGridX(boolean show) {
        this.showGridX = show;
    }

    /** Sets the axes colour. */
    public void setAxesColor(int color) {
        this.axesColor = color;
    }

    /** Sets the scale (size) of the chart. */
    public void setScale(float scale) {
        this.scale = scale;
    }

    /** Sets the labels' colour. */
    public void setLabelsColor(int color) {
        this.labelsColor = color;
    }

    /** Sets whether the grid is shown. */
    public void setShowGrid(boolean show) {
        this.showGridX = show;
        this.showGridY = show;
    }

    /** Sets whether grid lines are drawn at the custom text labels. */
    public void setShowCustomTextGrid(boolean show) {
        this.showCustomTextGrid = show;
    }

    /** Sets whether the legend is shown. */
    public void setShowLegend(boolean show) {
        this.showLegend = show;
    }

    /** Sets whether the legend is fitted to its content. */
    public void setFitLegend(boolean fit) {
        this.fitLegend = fit;
    }

    /** Sets anti-aliasing. */
    public void setAntialiasing(boolean antialiasing) {
        this.antialiasing = antialiasing;
    }

    /** Sets whether zoom is enabled. */
    public void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    /** Sets whether zoom buttons are shown. */
    public void setZoomButtonsVisible(boolean visible) {
        this.zoomButtonsVisible = visible;
    }

    /** Sets whether external zoom is enabled. */
    public void setExternalZoomEnabled(boolean enabled) {
        this.externalZoomEnabled = enabled;
    }

    /** Sets whether panning is enabled. */
    public void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    /** Sets whether clicks are handled. */
    public void setClickEnabled(boolean enabled) {
        this.clickEnabled = enabled;
    }

    /** Sets whether the chart sits in a scroll view. */
    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    /** Sets whether the values are written on the chart. */
    public void setDisplayValues(boolean display) {
        this.displayValues = display;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public float getChartTitleTextSize() {
        return chartTitleTextSize;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public boolean isApplyBackgroundColor() {
        return applyBackgroundColor;
    }

    public float getLabelsTextSize() {
        return labelsTextSize;
    }

    public int getLabelsColor() {
        return labelsColor;
    }

    public int getAxesColor() {
        return axesColor;
    }

    public float getScale() {
        return scale;
    }

    public Typeface getTypeface() {
        return Typeface.create(typefaceName, typefaceStyle);
    }

    public int[] getMargins() {
        return margins;
    }

    public int getSeriesRendererCount() {
        return renderers.size();
    }

    public SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public boolean isShowGridY() {
        return showGridY;
    }

    public boolean isShowCustomTextGrid() {
        return showCustomTextGrid;
    }

    public boolean isAntialiasing() {
        return antialiasing;
    }

    public boolean isDisplayValues() {
        return displayValues;
    }
}
