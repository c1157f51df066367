package com.melvovex.smaetrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melvovex.smaetrader.mobile_core.ctrl.wheel.widget.WheelView;

public class ChartPagesTest extends AppTestBase {

    /** The first number after the label in the shown texts. */
    private double number(String label) {
        // The label is used as a regular expression; the number may carry a minus sign and dots.
        Matcher m = Pattern.compile(label + "\\s*(-?[\\d.]+)").matcher(host.texts());
        assertTrue("no " + label + " in\n" + host.texts(), m.find());
        return Double.parseDouble(m.group(1));
    }

    /** Taps the page's tab in the tab strip over the pages. */
    private void tab(String title) {
        // The tab views sit in the first child of the indicator.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) find(R.id.indicator)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every tab with that title is clicked; when none matches, only the step runs.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals(title)) {
                tabs.getChildAt(i).performClick();
            }
        }
        host.step();
    }

    private void tap(View view, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point read as a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }

    @Test
    public void chartPagesGoodsPickerRefreshAndAutoRefresh() {
        login();
        click(R.id.ChartButton);
        // The fourth tab (5-minute K-line) with its MA and MACD lines, for the first goods.
        await("MA15:");
        assertEquals("白银", ((TextView) find(R.id.chartTitle)).getText().toString());
        assertTrue(host.texts().contains("MACD:") && host.texts().contains("DEA:"));
        // The tolerance allows for the stub server's price moving.
        assertEquals(4000, number("收"), 300);

        // The goods picker: tap the wheel's row below the current one (黄金) and confirm.
        click(R.id.chart_settingBtn);
        View popup = shadowOf(host.top().getApplication()).getLatestPopupWindow().getContentView();
        WheelView wheel = (WheelView) popup.findViewById(R.id.goods);
        host.step();
        // Child 2 is the row below the current one; the extra pixel puts the tap inside it.
        tap(wheel, wheel.getChildAt(2).getTop() + 1);
        popup.findViewById(R.id.pop_OkBtn).performClick();
        host.step();
        assertTrue(host.waitFor(() -> host.texts().contains("黄金") && host.texts().contains("收 2"), 20000));
        assertEquals(280, number("收"), 30);

        tab("分时图");
        await("AVG10:");
        assertEquals(280, number("M1:"), 30);
        tab("闪电图");
        await("价位:");

        // Auto refresh (on by default) reloads the page without a tap: the newest tick is the price
        // the server moved to.
        server.setPrice("AU", 150);
        // 40 s covers at least one auto refresh, which comes every 15 s.
        assertTrue(host.waitFor(() -> Math.abs(number("价位:") - 150) < 10, 40000));
        // Refresh reloads it at once (the next auto refresh is 15 s away).
        server.setPrice("AU", 200);
        // A condition that is never true just idles for 1.5 s, so the new price is on the server
        // before the tap.
        host.waitFor(() -> false, 1500);
        click(R.id.chart_refreshBtn);
        assertTrue(host.waitFor(() -> Math.abs(number("价位:") - 200) < 10, 8000));
    }
}
