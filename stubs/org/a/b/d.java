// Stand-in for the chart library's XY dataset (AChartEngine-like XYMultipleSeriesDataset, obfuscated as org.a.b.d),
// as custom/PdfChartHelper calls it: the list of series a bar chart draws.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {

    private final List<e> series = new ArrayList<e>();

    public d() {
    }

    /** Adds a series. */
    public void a(e series) {
        this.series.add(series);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public e getSeriesAt(int index) {
        return series.get(index);
    }
}
