package com.melvovex.smaetrader.mobile_core.ctrl.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.StickPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * MACD sticks from the zero line (rise in red, fall in the fill colour) with the DEA and DIF
 * lines of lineData. When linked, the start index and the cross are those of the candle chart,
 * so both show the same points.
 */
public class MinusStickChart extends GridChart {
    private List<StickPoint> stickData = new ArrayList<StickPoint>();
    private MACandleStickChart linkedChart;
    private int stickBorderColor = Color.TRANSPARENT;
    private int stickFillColor = Color.GREEN;

    public MinusStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Copies the list, so the caller's list may grow later. */
    public void setStickData(List<StickPoint> data) {
        stickData = new ArrayList<StickPoint>(data);
    }

    public void setMaxSticksNum(int num) {
        maxNum = num;
    }

    public void setLinkedChart(MACandleStickChart chart) {
        linkedChart = chart;
    }

    public void setStickBorderColor(int color) {
        stickBorderColor = color;
    }

    public void setStickFillColor(int color) {
        stickFillColor = color;
    }

    @Override
    int getDataSize() {
        return stickData.size();
    }

    @Override
    int getStart() {
        // When linked, the candle chart's start wins, so the sticks scroll with the candles.
        return linkedChart != null ? linkedChart.getStart() : super.getStart();
    }

    @Override
    int getCrossIndex() {
        return linkedChart != null ? linkedChart.getCrossIndex() : super.getCrossIndex();
    }

    @Override
    void calcRange() {
        // Zero is always in the range, so yOf(0) below stays on the chart even when every value
        // has the same sign.
        include(0);
        for (int i = drawStart; i < drawEnd; i++) {
            include(stickData.get(i).getRise());
            include(stickData.get(i).getFall());
        }
    }

    @Override
    void drawData(Canvas canvas) {
        float half = Math.max(1, getStepWidth() * 0.25f);
        float zero = yOf(0);
        paint.setStrokeWidth(1);
        for (int i = drawStart; i < drawEnd; i++) {
            StickPoint p = stickData.get(i);
            // A stick counts as a rise only when getRise() is above 0. Otherwise the fall value is
            // drawn.
            boolean rise = p.getRise() > 0;
            float y = yOf(rise ? p.getRise() : p.getFall());
            float x = xOf(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(rise ? Color.RED : stickFillColor);
            // The value's y can be above or below the zero line, so min and max give the rectangle
            // its top and bottom.
            canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
            // The outline is drawn over the fill in stickBorderColor. That colour is transparent
            // by default, so then only the fill shows.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(stickBorderColor);
            canvas.drawRect(x - half, Math.min(y, zero), x + half, Math.max(y, zero), paint);
        }
    }
}
