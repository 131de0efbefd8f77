// Stand-in for AChartEngine's chart view (org.achartengine.GraphicalView), as custom/PdfChartHelper uses it: a View
// that draws a bar chart or a pie chart of the given data with the given renderer onto the canvas it is drawn on. It
// draws into the canvas' clip bounds, so it needs no layout.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike AChartEngine's GraphicalView, this stub has no zoom, pan or touch handling, and it draws
 * the chart itself rather than through a separate chart object.
 */
public class GraphicalView extends View {

    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer xyRenderer;
    private final CategorySeries series;
    private final DefaultRenderer pieRenderer;
    private final Paint paint = new Paint();
    private final Rect bounds = new Rect();

    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
        super(context);
        this.dataset = dataset;
        this.xyRenderer = renderer;
        this.series = null;
        this.pieRenderer = null;
    }

    GraphicalView(Context context, CategorySeries series, DefaultRenderer renderer) {
        super(context);
        this.dataset = null;
        this.xyRenderer = null;
        this.series = series;
        this.pieRenderer = renderer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!canvas.getClipBounds(bounds) || bounds.isEmpty())
            bounds.set(0, 0, canvas.getWidth(), canvas.getHeight());
        if (xyRenderer != null)
            drawBars(canvas, bounds.left, bounds.top, bounds.width(), bounds.height());
        else
            drawPie(canvas, bounds.left, bounds.top, bounds.width(), bounds.height());
    }

    /**
     * No legend is drawn here, although AChartEngine's renderers show one by default.
     */
    private void drawBars(Canvas canvas, int x, int y, int width, int height) {
        XYMultipleSeriesRenderer r = xyRenderer;
        int[] margins = r.getMargins();
        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];
        resetPaint(r);

        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }
        paint.setColor(r.getMarginsColor());
        canvas.drawRect(x, y, x + width, top, paint);
        canvas.drawRect(x, bottom, x + width, y + height, paint);
        canvas.drawRect(x, top, left, bottom, paint);
        canvas.drawRect(right, top, x + width, bottom, paint);

        double xMin = r.getXAxisMin();
        double yMin = r.getYAxisMin();
        double xUnit = (right - left) / (r.getXAxisMax() - xMin);
        double yUnit = (bottom - top) / (r.getYAxisMax() - yMin);

        // Y labels, with the grid across the plot.
        paint.setTextSize(r.getLabelsTextSize());
        paint.setTextAlign(r.getYLabelsAlign());
        for (double value : yLabels(yMin, r.getYAxisMax(), r.getYLabels())) {
            float py = (float) (bottom - (value - yMin) * yUnit);
            if (r.isShowGridY()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(left, py, right, py, paint);
            }
            paint.setColor(r.getYLabelsColor(0));
            canvas.drawText(label(value), left - 4, py + r.getLabelsTextSize() / 3, paint);
        }

        // Text labels under the X axis, with grid lines at them.
        paint.setTextAlign(r.getXLabelsAlign());
        // Only the renderer's text labels appear under the X axis; unlike AChartEngine, which by
        // default also draws numeric X labels, no numbers are drawn there.
        for (Map.Entry<Double, String> entry : r.getXTextLabels().entrySet()) {
            if (entry.getKey() < xMin || entry.getKey() > r.getXAxisMax())
                continue;
            float px = (float) (left + (entry.getKey() - xMin) * xUnit);
            if (r.isShowCustomTextGrid()) {
                paint.setColor(r.getGridColor());
                canvas.drawLine(px, bottom, px, top, paint);
            }
            paint.setColor(r.getXLabelsColor());
            drawText(canvas, entry.getValue(), px, bottom + r.getLabelsTextSize() * 4 / 3, r.getXLabelsAngle());
        }

        // Bars: each series' bar stands at its own x, from the axis up to its value.
        float half = r.getBarWidth() > 0 ? r.getBarWidth() / 2 : (float) (xUnit / 2 / (1 + r.getBarSpacing()));
        float base = (float) Math.min(bottom, bottom + yMin * yUnit);
        // Bars of different series at the same x are drawn on top of one another here, whereas
        // AChartEngine's default bar type sets them side by side.
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries data = dataset.getSeriesAt(s);
            SimpleSeriesRenderer seriesRenderer = r.getSeriesRendererAt(s);
            for (int i = 0; i < data.getItemCount(); i++) {
                float px = (float) (left + (data.getX(i) - xMin) * xUnit);
                float py = (float) (bottom - (data.getY(i) - yMin) * yUnit);
                paint.setColor(seriesRenderer.getColor());
                canvas.drawRect(px - half, Math.min(py, base), px + half, Math.max(py, base), paint);
                if (seriesRenderer.isDisplayChartValues()) {
                    paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                    paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
                    canvas.drawText(label(data.getY(i)), px, py - 3.5f, paint);
                }
            }
        }

        // Axes.
        paint.setColor(r.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);

        // Y axis title.
        paint.setColor(r.getLabelsColor());
        paint.setTextSize(r.getAxisTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        drawText(canvas, r.getYTitle(), x + r.getAxisTitleTextSize(), top + (bottom - top) / 2, -90);

        drawTitle(canvas, r, x, y, width);
    }

    /**
     * No category names are drawn beside the slices and no legend is drawn, unlike AChartEngine,
     * whose pie chart shows both by default.
     */
    private void drawPie(Canvas canvas, int x, int y, int width, int height) {
        DefaultRenderer r = pieRenderer;
        int[] margins = r.getMargins();
        float left = x + margins[1];
        float top = y + margins[0];
        float right = x + width - margins[3];
        float bottom = y + height - margins[2];
        resetPaint(r);

        if (r.isApplyBackgroundColor()) {
            paint.setColor(r.getBackgroundColor());
            canvas.drawRect(x, y, x + width, y + height, paint);
        }

        float radius = Math.min(right - left, bottom - top) * 0.35f * r.getScale();
        float centerX = (left + right) / 2;
        float centerY = (top + bottom) / 2;
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++)
            total += series.getValue(i);

        if (total > 0) {
            float angle = 0;
            for (int i = 0; i < series.getItemCount(); i++) {
                float sweep = (float) (series.getValue(i) / total * 360);
                paint.setColor(r.getSeriesRendererAt(i).getColor());
                canvas.drawArc(oval, angle, sweep, true, paint);
                angle += sweep;
            }
            if (r.isDisplayValues()) {
                paint.setColor(r.getLabelsColor());
                paint.setTextSize(r.getLabelsTextSize());
                angle = 0;
                for (int i = 0; i < series.getItemCount(); i++) {
                    float sweep = (float) (series.getValue(i) / total * 360);
                    double middle = Math.toRadians(angle + sweep / 2);
                    paint.setTextAlign(r.getSeriesRendererAt(i).getChartValuesTextAlign());
                    canvas.drawText(label(series.getValue(i)),
                            (float) (centerX + radius * 0.6 * Math.cos(middle)),
                            (float) (centerY + radius * 0.6 * Math.sin(middle)) + r.getLabelsTextSize() / 3, paint);
                    angle += sweep;
                }
            }
        }

        drawTitle(canvas, r, x, y, width);
    }

    private void resetPaint(DefaultRenderer r) {
        paint.reset();
        paint.setAntiAlias(r.isAntialiasing());
        paint.setTypeface(r.getTypeface());
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawTitle(Canvas canvas, DefaultRenderer r, int x, int y, int width) {
        paint.setColor(r.getLabelsColor());
        paint.setTextSize(r.getChartTitleTextSize());
        paint.setTextAlign(Paint.Align.CENTER);
        drawText(canvas, r.getChartTitle(), x + width / 2f, y + r.getChartTitleTextSize(), 0);
    }

    private void drawText(Canvas canvas, String text, float x, float y, float angle) {
        if (text == null || text.isEmpty())
            return;
        canvas.save();
        canvas.rotate(angle, x, y);
        canvas.drawText(text, x, y, paint);
        canvas.restore();
    }

    /** Round values from min to max, about count of them. */
    private static List<Double> yLabels(double min, double max, int count) {
        List<Double> labels = new ArrayList<Double>();
        if (count <= 0 || !(max > min))
            return labels;
        double raw = (max - min) / count;
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        double step = (fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude;
        long first = (long) Math.ceil(min / step);
        for (long i = first; i * step <= max + step / 1000; i++)
            labels.add(i * step);
        return labels;
    }

    /** A value as text: whole numbers without decimals. */
    private static String label(double value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.valueOf(value);
    }
}
