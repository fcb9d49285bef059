// Stand-in for MPAndroidChart's LineChart.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;
import java.util.TreeSet;

/**
 * Draws each data set of its LineData as a polyline in the set's colour, every point labelled by the
 * data's value formatter, the distinct x values labelled by the x axis formatter, and a legend below.
 */
public class LineChart extends View {

    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean touchEnabled;
    private boolean pinchZoom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only: this view drags and zooms nothing on touch, unlike the library's chart, which
     * pans and pinch-zooms when these are on.
     */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public Legend getLegend() {
        return this.legend;
    }

    public Description getDescription() {
        return this.description;
    }

    public XAxis getXAxis() {
        return this.xAxis;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        this.data = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data the library draws its no-data text; this stub draws nothing.
        if (this.data == null) {
            return;
        }
        final List<ILineDataSet> sets = this.data.getDataSets();
        final TreeSet<Float> xs = new TreeSet<>();
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (ILineDataSet set : sets) {
            for (Entry e : set.getEntries()) {
                xs.add(e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (xs.isEmpty()) {
            return;
        }
        final float d = getResources().getDisplayMetrics().density;
        final float textSize = 9f * d, legendSize = this.legend.getTextSize() * d;
        final float left = getPaddingLeft() + 24f * d, right = getWidth() - getPaddingRight() - 24f * d;
        final float top = getPaddingTop() + textSize + 10f * d;
        final float bottom = getHeight() - getPaddingBottom() - textSize - legendSize - 20f * d;
        final float minX = xs.first(), rangeX = xs.last() - minX, rangeY = maxY - minY;

        // x axis line and its labels at each distinct x
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(d);
        this.paint.setColor(Color.GRAY);
        // Only the x axis line is drawn; the library also draws y axes, grid lines and the
        // description text.
        canvas.drawLine(left, bottom, right, bottom, this.paint);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(textSize);
        final IAxisValueFormatter axisFormatter = this.xAxis.getValueFormatter();
        for (float x : xs) {
            final String text = axisFormatter != null ? axisFormatter.getFormattedValue(x, this.xAxis) : String.valueOf(x);
            canvas.drawText(text, scale(x, minX, rangeX, left, right), bottom + textSize + 4f * d, this.paint);
        }

        // one polyline per data set, its points labelled by the value formatter
        final IValueFormatter valueFormatter = this.data.getValueFormatter();
        for (int i = 0; i < sets.size(); i++) {
            final ILineDataSet set = sets.get(i);
            final Path path = new Path();
            this.paint.setColor(set.getColor());
            for (Entry e : set.getEntries()) {
                final float px = scale(e.getX(), minX, rangeX, left, right);
                final float py = scale(e.getY(), minY, rangeY, bottom - 10f * d, top);
                if (path.isEmpty()) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
                this.paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(px, py, 3f * d, this.paint);
                final String text = valueFormatter != null
                        ? valueFormatter.getFormattedValue(e.getY(), e, i, this.viewPortHandler) : String.valueOf(e.getY());
                canvas.drawText(text, px, py - 6f * d, this.paint);
            }
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(1.5f * d);
            canvas.drawPath(path, this.paint);
            this.paint.setStrokeWidth(d);
        }

        // legend: a colour square and the label of each data set in its colour
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setTextAlign(Paint.Align.LEFT);
        this.paint.setTextSize(legendSize);
        float lx = getPaddingLeft() + 8f * d;
        final float ly = getHeight() - getPaddingBottom() - 8f * d;
        for (ILineDataSet set : sets) {
            this.paint.setColor(set.getColor());
            canvas.drawRect(lx, ly - legendSize * 0.8f, lx + legendSize * 0.8f, ly, this.paint);
            lx += legendSize * 0.8f + 4f * d;
            final String label = set.getLabel() != null ? set.getLabel() : "";
            canvas.drawText(label, lx, ly, this.paint);
            lx += this.paint.measureText(label) + 12f * d;
        }
    }

    private static float scale(float value, float min, float range, float from, float to) {
        return range == 0f ? (from + to) / 2f : from + (value - min) / range * (to - from);
    }
}
