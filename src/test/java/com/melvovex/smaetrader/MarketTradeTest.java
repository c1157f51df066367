/*
 * Drives the market tab, the goods editor and the market-price open screen through the shared test
 * base against the stub server. The first test waits for a pushed bid and checks its colour, then
 * opens the trade screen with a tap and the chart with a long press. The second hides a goods in
 * the editor and checks it stays hidden after the application is created again. The last two open
 * or refuse a trade and then check the stub server's stored positions and margin for account
 * 10001. Three of the tests set server.still before login.
 */
package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;

import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mmi.SubActivity;

/** The market tab, the goods editor and opening at market price. */
public class MarketTradeTest extends AppTestBase {

    /**
     * Reads the text of a view on whichever activity is on top, so it must only be called while
     * the expected screen is on top.
     */
    String shown(int id) {
        return ((TextView) host.top().findViewById(id)).getText().toString();
    }

    @Test
    public void marketListColoursPushedQuotesAndOpensTradeAndChart() {
        MainActivity main = login();
        ListView list = (ListView) main.findViewById(R.id.market_list);
        assertEquals(3, list.getChildCount());
        // A one-element array lets the lambda below read the starting bid, since a lambda can only
        // capture effectively final locals.
        String[] last = {((TextView) list.getChildAt(0).findViewById(R.id.market_bid)).getText().toString()};
        GlobalApplication app = GlobalApplication.getInstance();
        // Polls for up to 15 s. The lambda returns false while the row-0 bid text is unchanged.
        // Once the text changes, the new and old values are compared as numbers: for example 3996
        // to 4000 expects the up colour, and 4000 to 3996 expects the down colour. A colour
        // mismatch fails the test from inside the lambda.
        assertTrue("no pushed quote", host.waitFor(() -> {
            TextView bid = (TextView) list.getChildAt(0).findViewById(R.id.market_bid);
            String now = bid.getText().toString();
            if (now.equals(last[0])) {
                return false;
            }
            assertEquals(Double.parseDouble(now) > Double.parseDouble(last[0]) ? app.getUpColor() : app.getDownColor(),
                    bid.getCurrentTextColor());
            return true;
        }, 15000));

        // Row 1 of the market list opens a SubActivity whose name field reads 黄金, so this also
        // pins the row order.
        itemClick(R.id.market_list, 1);
        assertTrue(host.top() instanceof SubActivity);
        assertEquals("黄金", shown(R.id.sjjc_name));
        // The trade screen is finished and the main screen is given time to return before the long
        // press, because the long press is sent to the list's listener directly rather than
        // through a touch.
        host.top().finish();
        host.settle(5000);
        // Row 2 is passed as both position and id. The chart title should then be shown and read
        // 铂金.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
        host.settle(8000);
        assertTrue(main.findViewById(R.id.chartTitle).isShown());
        assertEquals("铂金", ((TextView) main.findViewById(R.id.chartTitle)).getText().toString());
    }

    @Test
    public void hiddenGoodsStayHiddenAfterRestart() {
        server.still = true;
        login();
        popup(R.id.pop_settingButton);
        click(R.id.set_goods);
        host.settle(5000);
        // Tapping row 0 of the goods editor unchecks it, as the restart checks at the end of this
        // test show, so 白银 is hidden after saving.
        itemClick(R.id.Edit_GoodsList, 0);
        click(R.id.Edit_Save);
        MainActivity main = (MainActivity) host.settle(5000);
        click(R.id.MarketButton);
        assertFalse(host.texts().contains("白银"));
        assertTrue(host.texts().contains("黄金"));

        // Back on the main screen asks for confirmation; the positive button accepts it and leaves
        // the app.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(BUTTON_POSITIVE);
        host.settle(3000);
        // the next start is a new process: a fresh application that reads the stored settings
        GlobalApplication.getInstance().setSplashDone(false);
        GlobalApplication.getInstance().onCreate();
        // After the restart the test logs in by hand on the trader screen with the fixed account
        // and password, then waits up to 30 s for the main screen.
        startApp("交易商");
        type(R.id.nameEdit, "10001");
        type(R.id.passwordEdit, "111111");
        click(R.id.guestLand);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 30000));
        host.settle(10000);
        assertFalse(host.texts().contains("白银"));
        popup(R.id.pop_settingButton);
        click(R.id.set_goods);
        host.settle(5000);
        ListView goods = (ListView) host.top().findViewById(R.id.Edit_GoodsList);
        // The editor rows are rebuilt from the stored choice: row 0 unchecked and row 1 still
        // checked.
        assertFalse(((CheckBox) goods.getChildAt(0).findViewById(R.id.mMarket_CheckBox)).isChecked());
        assertTrue(((CheckBox) goods.getChildAt(1).findViewById(R.id.mMarket_CheckBox)).isChecked());
    }

    @Test
    public void openAtMarketPriceAddsPositionAndLimitOpenOpens() {
        server.still = true;
        login();
        itemClick(R.id.market_list, 0);
        // The quantity typed here carries over to the limit screen, which shows it as "白银 2.0手".
        // Back then returns to the market-price screen for the buy.
        type(R.id.sjjc_qty, "2");
        click(R.id.sjjc_limit);
        host.settle(5000);
        assertTrue(host.texts().contains("白银 2.0手"));
        host.top().onBackPressed();
        host.settle(3000);
        click(R.id.sjjc_buy);
        // The confirmation dialog lists type, goods, direction and quantity. Its text is passed as
        // the assertion message so a failure shows it.
        assertTrue(dialogText(), dialogText().contains("类型：市价建仓\n商品：白银\n方向：买入\n数量：2"));
        press(BUTTON_POSITIVE);
        // The success dialog is awaited and then dismissed with a second positive press, which
        // brings back the main screen.
        await("下单成功");
        press(BUTTON_POSITIVE);
        assertTrue(host.settle(5000) instanceof MainActivity);
        // The stub server keeps each account's positions under "pos". The check reads the entry's
        // printed map form, expecting AG, buy side b and quantity 2.
        List<?> pos = (List<?>) server.state("10001").get("pos");
        assertEquals(1, pos.size());
        assertTrue(pos.toString(), pos.toString().contains("GoodsCode=AG, BuyOrSell=b") && pos.toString().contains("Qty=2"));
        click(R.id.PositionButton);
        await("买2.0手");
        click(R.id.AccountButton);
        // Available funds show the server's RemainMargin to two decimals; for example 12345.6
        // should read "可用资金\n12345.60".
        await(String.format("可用资金\n%.2f", Double.parseDouble(String.valueOf(server.state("10001").get("RemainMargin")))));
    }

    @Test
    public void withoutConfirmationARefusedTradeShowsTheReason() {
        server.still = true;
        login();
        popup(R.id.pop_settingButton);
        // Clicking this option turns trade confirmation off, so the sell below goes straight to
        // the server with no confirmation dialog.
        click(R.id.set_confirm);
        click(R.id.MarketButton);
        itemClick(R.id.market_list, 0);
        // The stub server refuses a quantity of 101 with error code -4. The dialog then starts
        // with the trade type, and no position is recorded.
        type(R.id.sjjc_qty, "101");
        click(R.id.sjjc_sell);
        await("错误码：-4");
        assertTrue(dialogText().startsWith("市价建仓\n"));
        assertTrue(((List<?>) server.state("10001").get("pos")).isEmpty());
    }
}
