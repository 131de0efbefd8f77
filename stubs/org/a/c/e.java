// Stand-in for the chart library's XY series renderer (AChartEngine-like XYSeriesRenderer, obfuscated as
// org.a.c.e), as custom/PdfChartHelper calls it.
package org.a.c;

public class e extends c {

    private boolean flag;

    public e() {
    }

    /** A boolean series setting whose meaning the simple drawing does not need; it is only kept. */
    public void b(boolean value) {
        this.flag = value;
    }
}
