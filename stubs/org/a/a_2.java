// Stand-in for the chart library's chart factory (AChartEngine-like ChartFactory, obfuscated as org.a.a_2), as
// custom/PdfChartHelper calls it: each method returns the chart view (org.a.b_2) that draws the given data.
package org.a;

import android.content.Context;

public class a_2 {

    /** Returns a bar chart view of the dataset drawn with the renderer. */
    public static b_2 a(Context context, org.a.b.d dataset, org.a.c.d renderer, org.a.a.b_2.a_2 type) {
        return new b_2(context, dataset, renderer);
    }

    /** Returns a pie chart view of the series drawn with the renderer. */
    public static b_2 a(Context context, org.a.b.a_2 series, org.a.c.b_2 renderer) {
        return new b_2(context, series, renderer);
    }
}
