/*
 * Drives the limit-open and limit-close screens against the server. openLimit logs in, holds
 * prices still and opens the limit screen from the first market row, returning the latest price.
 * prices() fills the price and stop fields and presses a button. refused() and succeed() check the
 * dialog that follows and dismiss it. showOrders() switches the main screen to the position tab's
 * order list.
 */
package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melvovex.smaetrader.business.global.BaseActivity;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;

/** Limit open and its price rules, limit orders, a filled order, limit close. */
public class LimitTradeTest extends AppTestBase {

    /**
     * The screen splits a price over two TextViews; joining their texts gives one number, for
     * example "40" and "05" give 4005. Text that is not an integer throws NumberFormatException.
     */
    long price(int head, int tail) {
        return Long.parseLong(((TextView) host.top().findViewById(head)).getText() + ""
                + ((TextView) host.top().findViewById(tail)).getText());
    }

    /** Logs in with the prices held still, opens silver's limit-open screen; returns its latest price. */
    long openLimit(String qty) {
        login();
        server.still = true;
        itemClick(R.id.market_list, 0);
        // The limit screen is opened once the rules are loaded or 10 s pass; the wait's result is
        // not checked.
        host.waitFor(() -> GlobalApplication.getInstance().isRuleLoaded(), 10000);
        type(R.id.sjjc_qty, qty);
        click(R.id.sjjc_limit);
        await("限价应");
        // The latest price is shown split over item4 and item5.
        return price(R.id.xjjc_item4, R.id.xjjc_item5);
    }

    /**
     * Taking Objects lets callers pass numbers, or "" to leave a field empty.
     */
    void prices(int button, Object price, Object stopLoss, Object takeProfit) {
        type(R.id.xjjc_edit3, "" + price);
        type(R.id.xjjc_edit1, "" + stopLoss);
        type(R.id.xjjc_edit2, "" + takeProfit);
        click(button);
    }

    void refused(String message) {
        refused("限价建仓", message);
    }

    void refused(String title, String message) {
        // The whole dialog text must match exactly: title, a newline, then the message.
        assertEquals(title + "\n" + message, dialogText());
        press(BUTTON_POSITIVE);
    }

    /**
     * Two dialogs follow: the trade confirmation, which must contain expected, then the success
     * notice.
     */
    void succeed(String expected) {
        assertTrue(dialogText(), dialogText().contains(expected));
        press(BUTTON_POSITIVE);
        await("下单成功");
        press(BUTTON_POSITIVE);
    }

    MainActivity showOrders() {
        // The settled top is cast to MainActivity, so this must be called while the main screen is
        // on top.
        MainActivity main = (MainActivity) host.settle(5000);
        click(R.id.PositionButton);
        click(R.id.position_orders);
        await("限价单");
        return main;
    }

    @Test
    public void limitOrderWithStopsAndValidityIsListedInOrdersTabAlsoAfterANewLogin() {
        // A buy limit 50 below the latest price lies in the lower allowed range, at most last -
        // 10. Spinner position 2 is the validity choice, which the order row shows as 3.
        long p = openLimit("2") - 50;
        ((Spinner) host.top().findViewById(R.id.xjjc_Spinner1)).setSelection(2);
        prices(R.id.xjjc_buy, p, p - 100, p + 60);
        succeed("价格：" + p + "\n止损价：" + (p - 100) + "\n止盈价：" + (p + 60) + "\n有效期：永久有效");
        String row = "白银 买入 2手 限价" + p, stops = "止损 " + (p - 100) + "  止盈 " + (p + 60) + "  有效期 3";
        MainActivity main = showOrders();
        await(row);
        await(stops);

        // onKeyDown is called directly on the main activity, and the exit is then confirmed.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(BUTTON_POSITIVE);
        host.settle(3000);
        // a new process: the orders can only come from the server's 3004 reply
        GlobalApplication.getInstance().setSplashDone(false);
        // Clearing the splash flag and rerunning the application's onCreate resets it as a fresh
        // start would. The login screen then needs only the password typed.
        GlobalApplication.getInstance().onCreate();
        startApp("交易商");
        type(R.id.passwordEdit, "111111");
        click(R.id.guestLand);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 30000));
        showOrders();
        await(row);
        await(stops);
    }

    @Test
    public void limitScreenRefusesPricesInsideTheBandAndStopsOnTheWrongSide() {
        // With prices held still, a limit must be at least ask + 10 or at most last - 10; for
        // example, last 4000 and ask 4008 allow >= 4018 or <= 3990.
        long last = openLimit("1"), ask = price(R.id.xjjc_item6, R.id.xjjc_item7);
        await("限价应>=" + (ask + 10) + "，或<=" + (last - 10));
        String buyBand = "限价不满足要求：买入限价应>=" + (ask + 10) + "，或<=" + (last - 10);
        String sellBand = "限价不满足要求：卖出限价应>=" + (ask + 10) + "，或<=" + (last - 10);
        // last - 9 and ask + 9 lie just inside the band. Limits 201 away from the ask are refused
        // with the same band message.
        prices(R.id.xjjc_buy, last - 9, "", "");
        refused(buyBand);
        prices(R.id.xjjc_buy, ask - 201, "", "");
        refused(buyBand);
        prices(R.id.xjjc_sale, ask + 9, "", "");
        refused(sellBand);
        prices(R.id.xjjc_sale, ask + 201, "", "");
        refused(sellBand);
        // For a buy limit, the stop-loss must be at least 18 below it and the take-profit at least
        // 10 above; for a sell, the sides swap. For example, a buy limit of 3950 needs a stop-loss
        // <= 3932 and a take-profit >= 3960.
        long buyLimit = last - 50, sellLimit = last + 50;
        // leaving the stop fields shows their bounds for the limit price
        type(R.id.xjjc_edit3, "" + buyLimit);
        type(R.id.xjjc_edit1, "" + (buyLimit - 17));
        type(R.id.xjjc_edit2, "" + (buyLimit + 9));
        // Focus ends on the price field, so both stop fields have been left.
        for (int id : new int[] {R.id.xjjc_edit1, R.id.xjjc_edit2, R.id.xjjc_edit3}) {
            host.top().findViewById(id).requestFocus();
        }
        await("买：< " + (buyLimit - 18) + "；卖：> " + (buyLimit + 18));
        await("买：> " + (buyLimit + 10) + "；卖：< " + (buyLimit - 10));
        // buyLimit - 17 is one point short of the stop-loss bound.
        prices(R.id.xjjc_buy, buyLimit, buyLimit - 17, "");
        refused("止损价不满足要求：买入止损价应<=" + (buyLimit - 18));
        // a valid stop-loss does not spare the take-profit its check
        prices(R.id.xjjc_buy, buyLimit, buyLimit - 18, buyLimit + 9);
        refused("盈利价不满足要求：买入止盈价应>=" + (buyLimit + 10));
        prices(R.id.xjjc_sale, sellLimit, sellLimit + 17, "");
        refused("止损价不满足要求：卖出止损价应>=" + (sellLimit + 18));
        prices(R.id.xjjc_sale, sellLimit, sellLimit + 18, sellLimit - 9);
        refused("盈利价不满足要求：卖出止盈价应<=" + (sellLimit - 10));
        // last - 10 is on the band's lower edge, and last - 28 and last meet the 18 and 10 point
        // stop bounds exactly, so the order is accepted.
        prices(R.id.xjjc_buy, last - 10, last - 28, last);
        succeed("方向：买入");
    }

    @Test
    public void sellLimitOrderFilledWhenThePriceCrossesBecomesAPositionWithItsStops() {
        // A sell limit 50 above the latest price, with the stop-loss above it and the take-profit
        // below it.
        long p = openLimit("1") + 50;
        prices(R.id.xjjc_sale, p, p + 100, p - 60);
        succeed("方向：卖出");
        String row = "白银 卖出 1手 限价" + p;
        showOrders();
        await(row);
        // The test expects this price move to fill the order, turning it into a position opened at
        // p with both stops kept.
        server.setPrice("AG", p + 20);
        // the deal push (17|17|6004) takes the order off the tab
        assertTrue("order still listed", host.waitFor(() -> !host.texts().contains(row), 10000));
        click(R.id.PositionButton);
        await("卖1.0手，建仓价 " + p);
        await("止损：" + (p + 100) + "\n止盈：" + (p - 60) + "\n");
    }

    /**
     * Opens the first position row's limit-close screen, picks the close type by its label, fills
     * both stop fields and submits.
     */
    void limitClose(String closeType, Object stopLoss, Object takeProfit) {
        ((ListView) find(R.id.positionDetailList)).getChildAt(0).findViewById(R.id.detail_pop3).performClick();
        host.step();
        await("平仓方式");
        closeType(closeType);
        type(R.id.xjpc_edit1, "" + stopLoss);
        type(R.id.xjpc_edit2, "" + takeProfit);
        click(R.id.xjpc_commit);
    }

    void closeType(String closeType) {
        Spinner types = (Spinner) host.top().findViewById(R.id.xjpc_Spinner2);
        // Selects the item whose label equals closeType; an unknown label leaves the selection
        // unchanged.
        for (int i = 0; i < types.getCount(); i++) {
            if (types.getItemAtPosition(i).equals(closeType)) {
                types.setSelection(i);
            }
        }
    }

    /** Confirms the trade (a cancel asks no confirmation) and waits for the position row's stops. */
    void shows(Object stopLoss, Object takeProfit) {
        if (dialogText().startsWith("交易确认")) {
            press(BUTTON_POSITIVE);
        }
        await("下单成功");
        press(BUTTON_POSITIVE);
        await("止损：" + stopLoss + "\n止盈：" + takeProfit + "\n");
    }

    @Test
    public void limitCloseSetsAndCancelsStopsOfAPosition() {
        login();
        server.still = true;
        itemClick(R.id.market_list, 0);
        type(R.id.sjjc_qty, "1");
        click(R.id.sjjc_buy);
        succeed("市价建仓");
        click(R.id.PositionButton);
        // A new position shows both stop fields empty.
        await("止损：\n止盈：\n");

        // TradeFlag A (stop-loss only), E (both), L and M (cancel each); the server refuses a stop-loss above the bid
        limitClose("限价平仓", "", "");
        // Both fields empty is refused with a prompt. The bid is then read from the still open
        // screen before it is cancelled.
        refused("限价平仓", "请输入止损价或止盈价");
        // sl and tp lie 100 below and 100 above the bid.
        long bid = price(R.id.xjpc_item4, R.id.xjpc_item5), sl = bid - 100, tp = bid + 100;
        click(R.id.xjpc_cancel);
        limitClose("限价平仓", sl, "");
        assertTrue(dialogText(), dialogText().endsWith("止损价：" + sl + "\n有效期：当日有效"));
        shows(sl, "");
        // Setting both replaces the stop-loss with sl - 1 and adds tp.
        limitClose("限价平仓", sl - 1, tp);
        shows(sl - 1, tp);
        limitClose("撤销止损单", "", "");
        shows("", tp);
        limitClose("撤销止盈单", "", "");
        shows("", "");
        limitClose("限价平仓", "", tp);
        shows("", tp);
        limitClose("限价平仓", bid + 5, "");
        // Confirming sends it. The failure's error code -4 is first awaited, then matched in the
        // failure dialog.
        press(BUTTON_POSITIVE);
        await("错误码：-4");
        refused("限价平仓", "操作失败（错误码：-4）");
        // a cancel that cannot be sent says so at once
        ConnectionManager.getInstance().disconnect();
        // The screen stays open after the earlier refusal, so the close type is changed in place.
        closeType("撤销止盈单");
        click(R.id.xjpc_commit);
        refused("提示", "网络连接错误");
        // After the network error, no progress indicator is left showing.
        assertFalse(((BaseActivity) host.top()).isProgressShowing());
    }

    @Test
    public void ordersAndPositionsPastAGoodsTheAppLacksAreListed() {
        login();
        server.still = true;
        host.waitFor(() -> GlobalApplication.getInstance().isRuleLoaded(), 10000);
        // For each of the first two goods, a market buy and a limit buy at the band's lower bound,
        // read from the notice, leave one position and one order.
        for (int row = 0; row < 2; row++) {
            itemClick(R.id.market_list, row);
            type(R.id.sjjc_qty, "1");
            click(R.id.sjjc_buy);
            succeed("市价建仓");
            itemClick(R.id.market_list, row);
            type(R.id.sjjc_qty, "1");
            click(R.id.sjjc_limit);
            await("限价应");
            Matcher m = Pattern.compile("或<=([\\d.]+)").matcher(((TextView) find(R.id.xjjc_price_notice)).getText());
            assertTrue(m.find());
            prices(R.id.xjjc_buy, m.group(1), "", "");
            succeed("方向：买入");
            host.settle(5000);
        }
        // 白银's rows come first in the server's replies
        GlobalApplication.getInstance().getCodeList().remove("AG");
        GlobalApplication.getInstance().getCodeMap().remove("AG");
        showOrders();
        host.settle(5000);
        assertTrue(host.texts(), host.texts().contains("黄金 买入 1手"));
        click(R.id.PositionButton);
        host.settle(5000);
        assertTrue(host.texts(), host.texts().contains("买1.0手，建仓价"));
    }
}
