/*
 * Each onDraw recomputes everything: it picks the shown index window, widens a value range over
 * every line and then calcRange, sizes the plot from the label widths, and draws grid and labels,
 * border and axes, drawData, the lines and last the cross. The plot bounds, drawStart, drawEnd,
 * minValue and maxValue are written there and read by xOf, yOf, getIndexAt and the subclass hooks,
 * so those give meaningful results only during or after a draw. A touch only records its
 * coordinates and invalidates.
 */
package com.melvovex.smaetrader.mobile_core.ctrl.charts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melvovex.smaetrader.mobile_core.ctrl.charts.entity.LineSeries;
import com.melvovex.smaetrader.mobile_core.ctrl.charts.event.ChartEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Chart base: border, axes, latitude (horizontal) and longitude (vertical) grid with value and
 * time labels, the lines of lineData and the cross of the touched point. At most maxNum points
 * are shown, one slot each, from startIndex on; -1 shows the latest ones. latitudeNum and
 * longitudeNum are the numbers of grid spaces. Subclasses add their data through getDataSize,
 * calcRange and drawData. Sizes are in pixels.
 */
public class GridChart extends View {
    private int axisXColor = Color.LTGRAY;
    private int axisYColor = Color.LTGRAY;
    private int borderColor = Color.LTGRAY;
    private int latitudeColor = Color.GRAY;
    private int longitudeColor = Color.GRAY;
    private int latitudeFontColor = Color.GRAY;
    private int longitudeFontColor = Color.GRAY;
    private float latitudeFontSize = 12;
    private float longitudeFontSize = 12;
    /**
     * Must be at least 1, since onDraw divides by it; 4 gives five value labels and three inner
     * lines.
     */
    private int latitudeNum = 4;
    /**
     * Also a divisor, so at least 1; 2 gives labels at left, middle and right and one inner
     * vertical line.
     */
    private int longitudeNum = 2;
    private boolean displayAxisXTitle = true;
    private boolean displayAxisYTitle = true;
    private boolean displayLatitude = true;
    private boolean displayLongitude = true;
    private boolean displayCrossXOnTouch;
    private boolean displayCrossYOnTouch;
    private boolean enableCrossOnTouch = true;
    private float axisMarginLeft = 42;
    private float axisMarginRight = 2;
    private float axisMarginTop = 2;
    private float axisMarginBottom;
    /**
     * -1 follows the newest data; 0 or more pins the window's first index.
     */
    private int startIndex = -1;
    /**
     * Slots across the plot width; each point gets (plotRight - plotLeft) / maxNum pixels even
     * when fewer points exist, so a short series fills only the left part.
     */
    int maxNum = 50;
    private int decimalNum = 2;
    private List<LineSeries> lineData = new ArrayList<LineSeries>();
    private ChartEventListener eventListener;
    private float touchX;
    private float touchY;

    /**
     * Shared by all drawing; each helper sets style, colour and size before use, so a subclass
     * must set whatever it needs too.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Set by onDraw: the plot area, the shown points [drawStart, drawEnd) and the value range.
    float plotLeft, plotTop, plotRight, plotBottom;
    int drawStart, drawEnd;
    double minValue, maxValue;

    public GridChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    int getDataSize() {
        // Lines of other lengths are cut at drawEnd or stop early in the drawing loops.
        return lineData.isEmpty() || lineData.get(0).getValues() == null ? 0 : lineData.get(0).getValues().size();
    }

    int getStart() {
        // Example: 120 points and maxNum 50 give start 70, showing 70 to 119; 30 points give start
        // 0.
        return startIndex < 0 ? Math.max(0, getDataSize() - maxNum) : startIndex;
    }

    /** Index of the cross, -1 when the chart has not been touched. */
    int getCrossIndex() {
        // touchX starts at 0, so an untouched chart has no cross; a touch at exactly x 0 also
        // counts as none.
        return touchX > 0 ? getIndexAt(touchX) : -1;
    }

    /** Widens minValue/maxValue with the subclass's points in [drawStart, drawEnd). */
    void calcRange() {
    }

    /** Draws the subclass's points in [drawStart, drawEnd) under the lines. */
    void drawData(Canvas canvas) {
    }

    void include(double value) {
        minValue = Math.min(minValue, value);
        maxValue = Math.max(maxValue, value);
    }

    float getStepWidth() {
        return (plotRight - plotLeft) / maxNum;
    }

    float xOf(int index) {
        // Centres a point in its slot: plotLeft 42, step 8 and drawStart 70 put index 72 at 42 +
        // 2.5 × 8 = 62.
        return plotLeft + (index - drawStart + 0.5f) * getStepWidth();
    }

    float yOf(double value) {
        // Maps minValue to plotBottom and maxValue to plotTop; onDraw keeps the range nonzero.
        // Example: range 10 to 20, plot 2 to 202, value 15 gives 102.
        return plotBottom - (float) ((value - minValue) / (maxValue - minValue)) * (plotBottom - plotTop);
    }

    /** Data index of the slot under x, clamped to the shown points; -1 without data. */
    public int getIndexAt(float x) {
        if (drawEnd <= drawStart) {
            return -1;
        }
        // The cast truncates toward zero and the result is clamped to the window. Example: x 66,
        // plotLeft 42, step 8, drawStart 70 give 70 + 3 = 73.
        int index = drawStart + (int) ((x - plotLeft) / getStepWidth());
        return Math.max(drawStart, Math.min(index, drawEnd - 1));
    }

    public float getTouchX() {
        return touchX;
    }

    private String format(double value) {
        return String.format(Locale.US, "%." + decimalNum + "f", value);
    }

    private void drawText(Canvas canvas, String text, float x, float y, Paint.Align align, int color, float size) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);
    }

    private void drawLine(Canvas canvas, float x1, float y1, float x2, float y2, int color) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(color);
        canvas.drawLine(x1, y1, x2, y2, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = getDataSize();
        // Clamped so a pinned startIndex past the end gives an empty window rather than indexes
        // beyond the data.
        drawStart = Math.min(getStart(), size);
        drawEnd = Math.min(size, drawStart + maxNum);
        minValue = Double.MAX_VALUE;
        maxValue = -Double.MAX_VALUE;
        for (LineSeries series : lineData) {
            List<Double> values = series.getValues();
            for (int i = drawStart; values != null && i < Math.min(drawEnd, values.size()); i++) {
                include(values.get(i));
            }
        }
        // Runs after the lines have set the range, so subclass points widen the same bounds.
        calcRange();
        // With no values min stays above max, and 0 to 1 keeps yOf from dividing by zero; a flat
        // value v becomes v - 1 to v + 1, putting it mid-height.
        if (minValue > maxValue) {
            minValue = 0;
            maxValue = 1;
        } else if (minValue == maxValue) {
            minValue -= 1;
            maxValue += 1;
        }

        // Measuring needs the label size on the shared paint, which the last draw may have
        // changed.
        paint.setTextSize(latitudeFontSize);
        float labelWidth = Math.max(paint.measureText(format(maxValue)), paint.measureText(format(minValue))) + 4;
        plotLeft = displayAxisYTitle ? Math.max(axisMarginLeft, labelWidth) : axisMarginLeft;
        plotTop = axisMarginTop;
        plotRight = getWidth() - axisMarginRight;
        plotBottom = getHeight() - axisMarginBottom - (displayAxisXTitle ? longitudeFontSize + 4 : 0);

        for (int i = 0; i <= latitudeNum; i++) {
            // i 0 is the bottom and minValue, i latitudeNum the top and maxValue; the end lines
            // are left to the axis and border. Example: latitudeNum 4 and range 10 to 20 give
            // labels 10.00, 12.50, 15.00, 17.50, 20.00.
            float y = plotBottom - (plotBottom - plotTop) * i / latitudeNum;
            if (displayLatitude && i > 0 && i < latitudeNum) {
                drawLine(canvas, plotLeft, y, plotRight, y, latitudeColor);
            }
            if (displayAxisYTitle) {
                // A third of the font below the line centres the text on it, kept at least one
                // font size from the top and 2 px above the bottom; y 2 with size 12 gives 12.
                float baseline = Math.min(Math.max(y + latitudeFontSize / 3, latitudeFontSize), getHeight() - 2);
                drawText(canvas, format(minValue + (maxValue - minValue) * i / latitudeNum), plotLeft - 2, baseline,
                        Paint.Align.RIGHT, latitudeFontColor, latitudeFontSize);
            }
        }
        // Time labels come from the first line only, indexed like its values.
        List<String> labels = lineData.isEmpty() ? null : lineData.get(0).getLabels();
        for (int i = 0; i <= longitudeNum; i++) {
            float x = plotLeft + (plotRight - plotLeft) * i / longitudeNum;
            if (displayLongitude && i > 0 && i < longitudeNum) {
                drawLine(canvas, x, plotTop, x, plotBottom, longitudeColor);
            }
            // The rightmost x equals plotRight, one slot past the window, and is clamped to the
            // last shown point, which also labels middle lines lying beyond a short series.
            int index = getIndexAt(x);
            if (displayAxisXTitle && labels != null && index >= 0 && index < labels.size()) {
                Paint.Align align = i == 0 ? Paint.Align.LEFT : i == longitudeNum ? Paint.Align.RIGHT : Paint.Align.CENTER;
                drawText(canvas, labels.get(index), x, plotBottom + longitudeFontSize + 2, align, longitudeFontColor,
                        longitudeFontSize);
            }
        }
        drawLine(canvas, 0, 0, getWidth() - 1, 0, borderColor);
        drawLine(canvas, 0, getHeight() - 1, getWidth() - 1, getHeight() - 1, borderColor);
        drawLine(canvas, 0, 0, 0, getHeight() - 1, borderColor);
        drawLine(canvas, getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, borderColor);
        drawLine(canvas, plotLeft, plotBottom, plotRight, plotBottom, axisXColor);
        drawLine(canvas, plotLeft, plotTop, plotLeft, plotBottom, axisYColor);

        drawData(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        for (LineSeries series : lineData) {
            List<Double> values = series.getValues();
            if (values == null) {
                continue;
            }
            Path path = new Path();
            for (int i = drawStart; i < Math.min(drawEnd, values.size()); i++) {
                // A line shorter than drawStart gives an empty path and draws nothing.
                if (i == drawStart) {
                    path.moveTo(xOf(i), yOf(values.get(i)));
                } else {
                    path.lineTo(xOf(i), yOf(values.get(i)));
                }
            }
            paint.setColor(series.getColor());
            canvas.drawPath(path, paint);
        }

        // Recomputed from touchX on each draw, so the vertical line snaps to the centre of the
        // slot under the finger.
        int cross = getCrossIndex();
        if (cross >= drawStart && cross < drawEnd) {
            if (displayCrossXOnTouch) {
                drawLine(canvas, xOf(cross), plotTop, xOf(cross), plotBottom, Color.WHITE);
            }
            if (displayCrossYOnTouch) {
                float y = Math.max(plotTop, Math.min(touchY, plotBottom));
                drawLine(canvas, plotLeft, y, plotRight, y, Color.WHITE);
            }
        }
    }

    /** A touch or move puts the cross there and reports event 2 to the listener. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableCrossOnTouch) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            touchX = event.getX();
            touchY = event.getY();
            invalidate();
            if (eventListener != null) {
                // getIndexAt still uses the window of the last draw here, as the redraw from
                // invalidate has not run yet.
                eventListener.onChartEvent(2, this);
            }
        }
        // Returning true for ACTION_DOWN keeps the rest of the gesture coming here, so moves
        // update the cross.
        return true;
    }

    public List<LineSeries> getLineData() {
        return lineData;
    }

    /**
     * Replaces the list without redrawing; like the other setters it shows at the next draw, so
     * call invalidate.
     */
    public void setLineData(List<LineSeries> lineData) {
        this.lineData = lineData;
    }

    public void setEventListener(ChartEventListener listener) {
        eventListener = listener;
    }

    public void setAxisXColor(int color) {
        axisXColor = color;
    }

    public void setAxisYColor(int color) {
        axisYColor = color;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setLatitudeColor(int color) {
        latitudeColor = color;
    }

    public void setLongitudeColor(int color) {
        longitudeColor = color;
    }

    public void setLatitudeFontColor(int color) {
        latitudeFontColor = color;
    }

    public void setLongitudeFontColor(int color) {
        longitudeFontColor = color;
    }

    public void setLatitudeFontSize(float size) {
        latitudeFontSize = size;
    }

    public void setLongitudeFontSize(float size) {
        longitudeFontSize = size;
    }

    public void setLatitudeNum(int num) {
        latitudeNum = num;
    }

    public void setLongitudeNum(int num) {
        longitudeNum = num;
    }

    public void setDisplayAxisXTitle(boolean display) {
        displayAxisXTitle = display;
    }

    public void setDisplayAxisYTitle(boolean display) {
        displayAxisYTitle = display;
    }

    public void setDisplayLatitude(boolean display) {
        displayLatitude = display;
    }

    public void setDisplayLongitude(boolean display) {
        displayLongitude = display;
    }

    public void setDisplayCrossXOnTouch(boolean display) {
        displayCrossXOnTouch = display;
    }

    public void setDisplayCrossYOnTouch(boolean display) {
        displayCrossYOnTouch = display;
    }

    public void setEnableCrossOnTouch(boolean enable) {
        enableCrossOnTouch = enable;
    }

    public void setNotifyAxisMarginLeft(float margin) {
        axisMarginLeft = margin;
    }

    public void setAxisMarginRight(float margin) {
        axisMarginRight = margin;
    }

    public void setAxisMarginTop(float margin) {
        axisMarginTop = margin;
    }

    public void setAxisMarginBottom(float margin) {
        axisMarginBottom = margin;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void setDecimalNum(int num) {
        decimalNum = num;
    }
}
