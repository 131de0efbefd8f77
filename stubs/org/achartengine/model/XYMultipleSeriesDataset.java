// Stand-in for AChartEngine's XY dataset (org.achartengine.model.XYMultipleSeriesDataset), as custom/PdfChartHelper
// calls it: the list of series a bar chart draws.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {

    private final List<XYSeries> series = new ArrayList<XYSeries>();

    public XYMultipleSeriesDataset() {
    }

    /** Adds a series. */
    public void addSeries(XYSeries series) {
        this.series.add(series);
    }

    public int getSeriesCount() {
        return series.size();
    }

    public XYSeries getSeriesAt(int index) {
        return series.get(index);
    }
}
