// Stand-in for the chart library's category series (AChartEngine-like CategorySeries, obfuscated as org.a.b.a_2),
// as custom/PdfChartHelper calls it: a titled list of values, one per pie slice.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class a_2 {

    private final String title;
    private final List<Double> values = new ArrayList<Double>();

    public a_2(String title) {
        this.title = title;
    }

    /** Adds a value. */
    public void a(double value) {
        values.add(value);
    }

    public String getTitle() {
        return title;
    }

    public int getItemCount() {
        return values.size();
    }

    public double getValue(int index) {
        return values.get(index);
    }
}
