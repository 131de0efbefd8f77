// Stand-in for the chart library's bar chart (AChartEngine-like BarChart, obfuscated as org.a.a.b_2): only its chart
// type enum, as custom/PdfChartHelper calls it. The drawing itself is in org.a.b_2.
package org.a.a;

public class b_2 {

    /** Bar chart type. STACKED draws every series' bar at its own x, from the axis up to its value. */
    public enum a_2 {
        STACKED
    }
}
