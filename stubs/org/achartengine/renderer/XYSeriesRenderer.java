// Stand-in for AChartEngine's XY series renderer (org.achartengine.renderer.XYSeriesRenderer), as
// custom/PdfChartHelper calls it.
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {

    private boolean flag;

    public XYSeriesRenderer() {
    }

    /** A boolean series setting whose meaning the simple drawing does not need; it is only kept. */
    public void b(boolean value) {
        this.flag = value;
    }
}
