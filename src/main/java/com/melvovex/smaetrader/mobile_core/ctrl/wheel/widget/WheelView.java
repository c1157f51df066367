/*
 * Shows visibleItems rows from a WheelTextAdapter centred on currentItem, with gray lines above
 * and below the middle row. Every change goes through rebuild, which replaces the rows and hands
 * the old views back to the adapter for reuse. Drags and taps change the item only through
 * setCurrentItem.
 */
package com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.adapter.WheelTextAdapter;

/**
 * Vertical picker: shows visibleItems items of the adapter with the current one in the middle,
 * between two lines. Dragging moves the current item one row per row height; a tap on a row
 * makes it current.
 */
public class WheelView extends LinearLayout {
    private WheelTextAdapter adapter;
    private int visibleItems = 5;
    private int currentItem;
    private float lastY;
    private float downY;
    private final Paint linePaint = new Paint();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // LinearLayout skips onDraw by default; without this call the lines around the middle row
        // are never drawn.
        setWillNotDraw(false);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuild();
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no adapter or no items, count-1 is -1, so currentItem becomes 0.
        currentItem = Math.max(0, Math.min(index, count - 1));
        rebuild();
    }

    private void rebuild() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemsCount();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (count == 0) {
            return;
        }
        for (int slot = 0; slot < visibleItems; slot++) {
            // Slot visibleItems/2 holds currentItem: with 5 rows and currentItem 1, the slots map
            // to -1, 0, 1, 2 and 3.
            int index = currentItem - visibleItems / 2 + slot;
            boolean inRange = index >= 0 && index < count;
            // Out-of-range slots show currentItem's text but stay invisible, so they keep their
            // height and the current item stays in the middle.
            View item = adapter.getItem(inRange ? index : currentItem, slot < old.length ? old[slot] : null, this);
            item.setVisibility(inRange ? VISIBLE : INVISIBLE);
            addView(item);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View middle = getChildAt(visibleItems / 2);
        if (middle != null) {
            canvas.drawLine(0, middle.getTop(), getWidth(), middle.getTop(), linePaint);
            canvas.drawLine(0, middle.getBottom(), getWidth(), middle.getBottom(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getChildCount() == 0) {
            return false;
        }
        // At least 1, so the divisions below never divide by zero before the rows are laid out.
        int rowHeight = Math.max(1, getChildAt(0).getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // With rows 40 high, lastY 100 and y 15, this gives 2 steps and lastY becomes 20,
                // carrying the 5 px remainder to the next move. Dragging up moves to later items.
                int steps = (int) ((lastY - event.getY()) / rowHeight);
                if (steps != 0) {
                    lastY -= steps * rowHeight;
                    setCurrentItem(currentItem + steps);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Movement under half a row counts as a tap on row y/rowHeight, taken relative to
                // the middle slot: y 130, rows 40 high and 5 visible give row 3, so the item one
                // later.
                if (Math.abs(event.getY() - downY) < rowHeight / 2) {
                    setCurrentItem(currentItem + (int) (event.getY() / rowHeight) - visibleItems / 2);
                }
                break;
        }
        return true;
    }
}
