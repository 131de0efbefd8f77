// Stand-in for AChartEngine's bar chart (org.achartengine.chart.BarChart): only its chart type enum, as
// custom/PdfChartHelper calls it. The drawing itself is in GraphicalView.
package org.achartengine.chart;

public class BarChart {

    /** Bar chart type. STACKED draws every series' bar at its own x, from the axis up to its value. */
    public enum Type {
        STACKED
    }
}
