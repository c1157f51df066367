/*
 * Checks the notices and news lists, both as popup tabs on the main screen and as SubActivity
 * pages chosen by a FRAGMENTTYPE number, and checks that settings survive the application being
 * created again. The helper page starts a SubActivity of a given type and waits for a text, and
 * content taps a row and compares the dialog with "title\ntext". The settings test toggles five
 * options, sets the spread, saves, recreates the application, then reads every option back on page
 * type 1. It ends by checking the colour of a rising price and the disclaimer dialog.
 */
package com.melvovex.smaetrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.SubActivity;

public class NoticeNewsSettingsTest extends AppTestBase {

    /** Opens the SubActivity page of the given type from the screen on top. */
    private void page(int type, String expected) {
        Bundle extras = new Bundle();
        extras.putInt("FRAGMENTTYPE", type);
        // The page is started from the screen on top, and one host step runs so the new
        // SubActivity is on top before the check.
        SubActivity.start(host.top(), extras);
        host.step();
        assertTrue(host.top() instanceof SubActivity);
        await(expected);
    }

    /** Taps the list row and checks that its content shows in a dialog, then closes it. */
    private void content(int row, String title, String text) {
        itemClick(R.id.list_view, row);
        // The dialog text must equal title, a newline and the body exactly, so any extra line
        // fails the check.
        assertEquals(title + "\n" + text, dialogText());
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void noticesTabAndPage() {
        login();
        popup(R.id.pop_noticeButton);
        await("交易时间调整通知");
        // The joined screen text must hold the rows' titles and times in this order.
        assertTrue(host.texts().contains("2024-05-06 09:00:00\n风险提示\n2024-05-01 08:30:00"));
        content(1, "风险提示", "贵金属价格波动较大，请合理控制仓位。");
        // Type 4 opens the notices page, whose row 0 is the adjustment notice. In the news test,
        // type 3 opens the news page.
        page(4, "风险提示");
        content(0, "交易时间调整通知", "自即日起，夜间交易时段为20:00至次日02:30。");
    }

    @Test
    public void newsTabAndPage() {
        login();
        popup(R.id.pop_newsButton);
        await("白银午后小幅走高");
        assertTrue(host.texts().contains("2024-05-06 14:20:00\n黄金维持区间震荡"));
        content(1, "黄金维持区间震荡", "黄金早盘在280元附近窄幅整理。");
        page(3, "白银午后小幅走高");
    }

    @Test
    public void settingsKeptAcrossRestartAndStatement() {
        login();
        popup(R.id.pop_settingButton);
        // Each click toggles one option. After the reload, upGreen and keepScreen are checked,
        // confirm and chartRefresh are unchecked, and the week choice is selected in the validity
        // group.
        for (int id : new int[] { R.id.set_upGreen, R.id.set_confirm, R.id.set_chartRefresh, R.id.set_keepScreen,
                R.id.set_week }) {
            click(id);
        }
        type(R.id.set_spread, "5");
        click(R.id.set_save);
        // The keep-screen-on window flag is applied as soon as the settings are saved, not only
        // after the reload.
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The application starts again in the same process and loads what was saved.
        GlobalApplication.getInstance().onCreate();
        // Type 1 opens the settings page, recognised by its spread label.
        page(1, "点差");
        assertTrue(((CheckBox) find(R.id.set_upGreen)).isChecked());
        assertFalse(((CheckBox) find(R.id.set_confirm)).isChecked());
        assertFalse(((CheckBox) find(R.id.set_chartRefresh)).isChecked());
        assertTrue(((CheckBox) find(R.id.set_keepScreen)).isChecked());
        assertEquals(R.id.set_week, ((RadioGroup) find(R.id.set_validity)).getCheckedRadioButtonId());
        // The spread is stored as a number and read back as "5.0", not as the typed "5".
        assertEquals("5.0", ((EditText) find(R.id.set_spread)).getText().toString());
        assertTrue((host.top().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Closes the settings page and steps once so the main screen is on top again.
        host.top().finish();
        host.step();

        // Rising prices show in green now.
        server.still = true;
        click(R.id.MarketButton);
        // With AU set to 320 the ask in row 1 reads 320.30. Because up-is-green is on, a rising
        // price should use money_green.
        server.setPrice("AU", 320);
        await("320.30");
        TextView ask = (TextView) ((ListView) find(R.id.market_list)).getChildAt(1).findViewById(R.id.market_ask);
        assertEquals("320.30", ask.getText().toString());
        assertEquals(host.top().getResources().getColor(R.color.money_green), ask.getCurrentTextColor());

        popup(R.id.pop_aboutButton);
        // The statementTilte view opens the disclaimer dialog.
        click(R.id.statementTilte);
        assertTrue(dialogText().startsWith("免责声明\n本软件仅为交易商"));
    }
}
