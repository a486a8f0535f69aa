// Stand-in for MPAndroidChart 2.x HorizontalBarChart: a View that keeps the BarData it is given
// and draws it as plain horizontal bars, one row per entry, with the entry's x label and value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class HorizontalBarChart extends View {
    private BarData data;
    private String description = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalBarChart(Context context) {
        super(context);
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** No viewport jobs are ever queued here. */
    public void clearAllViewportJobs() {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void notifyDataSetChanged() {
        invalidate();
    }

    /** Drawn without animation. */
    public void animateY(int durationMillis, Easing.EasingOption option) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(24f);
        // No data leaves the view blank; the library's chart writes its no-data text instead.
        if (data == null) return;
        List<BarEntry> entries = data.getDataSet().getEntries();
        int[] colors = data.getDataSet().getColors();
        float max = 0;
        for (BarEntry e : entries) max = Math.max(max, Math.abs(e.getVal()));
        float rowHeight = (getHeight() - 30f) / Math.max(entries.size(), 1);
        float left = getWidth() / 3f, width = getWidth() - left - 80f;
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float top = i * rowHeight;
            String label = e.getXIndex() < data.getXVals().size() ? data.getXVals().get(e.getXIndex()) : "";
            paint.setColor(colors[i % colors.length]);
            // Bar length is width times |value| over the largest |value| (max 10, value -5: half
            // width); negatives also grow rightward, unlike the library, which draws them to the
            // left.
            canvas.drawRect(left, top + 4, left + (max == 0 ? 0 : width * Math.abs(e.getVal()) / max), top + rowHeight - 4, paint);
            paint.setColor(Color.BLACK);
            canvas.drawText(label, 4, top + rowHeight / 2 + 8, paint);
            canvas.drawText(String.valueOf(e.getVal()), left + width + 4, top + rowHeight / 2 + 8, paint);
        }
        canvas.drawText(data.getDataSet().getLabel() + " " + description, 4, getHeight() - 6, paint);
    }
}
