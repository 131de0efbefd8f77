// Stand-in for AChartEngine's XY series renderer (org.achartengine.renderer.XYSeriesRenderer), as
// custom/PdfChartHelper calls it.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private boolean fillPoints;

    public XYSeriesRenderer() {
    }

    /** Sets whether the points are filled; the simple drawing does not use it, it is only kept. */
    public void setFillPoints(boolean fill) {
        this.fillPoints = fill;
    }
}
