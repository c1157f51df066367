/*
 * Draws one candle per point from drawStart to drawEnd, a high-to-low line plus an open-to-close
 * body, in the value range built from the highs and lows. Touches are handled by the base chart
 * first and then repaint the linked MinusStickChart, which takes its start index and cross from
 * this chart.
 */
package com.melvovex.smaetrader.mobile_core.ctrl.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.OhlcPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Candles (red when the close is not below the open, green otherwise) with the moving averages
 * of lineData. The linked MinusStickChart follows its start index and cross, so it is redrawn on
 * each touch.
 */
public class MACandleStickChart extends GridChart {
    private List<OhlcPoint> ohlcData = new ArrayList<OhlcPoint>();
    private MinusStickChart linkedStickChart;

    public MACandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Copies the list, so the caller's list may grow later. */
    public void setOHLCData(List<OhlcPoint> data) {
        ohlcData = new ArrayList<OhlcPoint>(data);
    }

    public void setMaxSticksNum(int num) {
        maxNum = num;
    }

    public void setLinkedStickChart(MinusStickChart chart) {
        linkedStickChart = chart;
    }

    @Override
    int getDataSize() {
        return ohlcData.size();
    }

    @Override
    void calcRange() {
        // High and low bound both the wick and the body, so open and close need not be included.
        for (int i = drawStart; i < drawEnd; i++) {
            include(ohlcData.get(i).getHigh());
            include(ohlcData.get(i).getLow());
        }
    }

    @Override
    void drawData(Canvas canvas) {
        // The body spans 70% of a step and is at least 2 px wide: a step of 10 gives half 3.5, so
        // the body is 7 px.
        float half = Math.max(1, getStepWidth() * 0.35f);
        paint.setStrokeWidth(1);
        for (int i = drawStart; i < drawEnd; i++) {
            OhlcPoint p = ohlcData.get(i);
            float x = xOf(i);
            float top = yOf(Math.max(p.getOpen(), p.getClose()));
            // Keeps the body at least 1 px tall, so a candle whose open equals its close still
            // shows.
            float bottom = Math.max(yOf(Math.min(p.getOpen(), p.getClose())), top + 1);
            paint.setColor(p.getClose() >= p.getOpen() ? Color.RED : Color.GREEN);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, yOf(p.getHigh()), x, yOf(p.getLow()), paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(x - half, top, x + half, bottom, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        // Without this repaint the stick chart would keep showing the old start index and cross.
        if (linkedStickChart != null) {
            linkedStickChart.invalidate();
        }
        return handled;
    }
}
