/*
 * Opens positions through the market-price screen, then checks the account tab against the account
 * figures the stub server stores for 10001. It also checks that position and summary rows follow
 * pushed prices, and that the close screens, partial close and close-all with reverse opening
 * work. The helper open goes market tab, row, quantity, direction, confirm, success and back, so
 * it relies on confirmation being on. The helper position reads the i-th entry of the server's
 * "pos" list, and rowAction taps a button inside a list row and requires a SubActivity to open.
 */
package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mmi.SubActivity;

/** The account tab, the position rows and closing at market price. */
public class PositionAccountTest extends AppTestBase {

    /** Opens qty of the goods in the market row through the market-open screen. */
    private void open(int row, String qty, int button) {
        click(R.id.MarketButton);
        itemClick(R.id.market_list, row);
        type(R.id.sjjc_qty, qty);
        click(button);
        press(BUTTON_POSITIVE);
        await("下单成功");
        press(BUTTON_POSITIVE);
        host.settle(5000);
    }

    private String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Matches the app's two-decimal display; for example -360 gives "-360.00".
     */
    private static String money(double v) {
        return String.format("%.2f", v);
    }

    /**
     * Goes through String.valueOf, so it works whether the server stores the value as a number or
     * as a string.
     */
    private static double num(Map<String, Object> m, String key) {
        return Double.parseDouble(String.valueOf(m.get(key)));
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> position(int i) {
        return (Map<String, Object>) ((List<Object>) server.state("10001").get("pos")).get(i);
    }

    /** Taps the action button of a row of the given position list; returns on the screen it opens. */
    private void rowAction(int listId, int row, int buttonId) {
        ((ListView) host.top().findViewById(listId)).getChildAt(row).findViewById(buttonId).performClick();
        // Fails unless the tap lands on a SubActivity within the settle time.
        assertTrue(host.settle(5000) instanceof SubActivity);
    }

    @Test
    public void accountAndFloatingProfitOfBuyAndSellPositions() {
        server.still = true;
        // The price is set before login so every trade in this test fills at the bid and ask in
        // the comment below.
        server.setPrice("AG", 4000);
        MainActivity main = login();
        open(0, "2", R.id.sjjc_buy);
        open(0, "1", R.id.sjjc_sell);

        // bid 3996, ask 4004: buy 2 at 4004 and sell 1 at 3996 each lose the spread, 8 points of 15
        click(R.id.AccountButton);
        host.settle(5000);
        View account = main.getWindow().getDecorView();
        Map<String, Object> state = server.state("10001");
        double remain = num(state, "RemainMargin"), frozen = num(state, "FreezeMargin");
        double margin = num(state, "EngrossMargin");
        // Floating loss is the spread of 8 points on 3 lots in total at 15 per point: -8 * 3 * 15
        // = -360. Funds are remaining, frozen and used margin added together.
        double funds = remain + frozen + margin, floating = -8 * 3 * 15;
        // Items 11 to 71 are equity, funds, floating, used margin plus floating, remaining,
        // frozen, and equity as a percentage of MarketValve.
        assertEquals(money(funds + floating), shown(account, R.id.accountItem11));
        assertEquals(money(funds), shown(account, R.id.accountItem21));
        assertEquals(money(floating), shown(account, R.id.accountItem31));
        assertEquals(money(margin + floating), shown(account, R.id.accountItem41));
        assertEquals(money(remain), shown(account, R.id.accountItem51));
        assertEquals(money(frozen), shown(account, R.id.accountItem61));
        assertEquals(money((funds + floating) / num(state, "MarketValve") * 100) + "%",
                shown(account, R.id.accountItem71));

        // up 20 points: bid 4016, ask 4024
        server.setPrice("AG", 4020);
        click(R.id.PositionButton);
        // Buy 2 from 4004 to the bid 4016: +12 * 2 * 15 = 360. Sell 1 from 3996 to the ask 4024:
        // -28 * 15 = -420. The account tab then shows the total, -60.
        await("盈利 360.00");
        await("亏损 -420.00");
        click(R.id.AccountButton);
        await("-60.00");
    }

    @Test
    public void positionRowsFollowPricesAndOpenTheCloseScreens() {
        // No server.still here, so pushed prices keep moving and the row is read only after its
        // price has changed.
        MainActivity main = login();
        open(0, "2", R.id.sjjc_buy);
        double hold = num(position(0), "HolderPrice");
        String no = (String) position(0).get("OpenTradeNo");
        click(R.id.PositionButton);
        // The row shows the direction, quantity and the holder price cut to an int.
        await("买2.0手，持仓" + (int) hold);
        ListView list = (ListView) main.findViewById(R.id.positionDetailList);
        String last = shown(list.getChildAt(0), R.id.ProductionItem5);
        assertTrue("no pushed quote", host.waitFor(() -> !shown(list.getChildAt(0), R.id.ProductionItem5).equals(last), 15000));
        View row = list.getChildAt(0);
        // Profit is (shown price - holder price) * 2 lots * 15. For example, 4010 against 4004
        // gives 180 and "盈利 180.00". A profit of zero or below gets the 亏损 prefix.
        double profit = (Double.parseDouble(shown(row, R.id.ProductionItem5)) - hold) * 2 * 15;
        assertEquals((profit > 0 ? "盈利 " : "亏损 ") + money(profit), shown(row, R.id.ProductionItem6));
        View sum = ((ListView) main.findViewById(R.id.summaryList)).getChildAt(0);
        // With one ticket the goods' summary row shows the same price and profit as the detail
        // row.
        assertEquals(shown(row, R.id.ProductionItem5) + shown(row, R.id.ProductionItem6),
                shown(sum, R.id.SummaryItem2) + shown(sum, R.id.SummaryItem3));

        // pop1 opens the market close screen and pop3 the limit close screen for this ticket, each
        // showing its number. The summary's TotalPop1 closes the whole goods, so no ticket number
        // is shown.
        rowAction(R.id.positionDetailList, 0, R.id.detail_pop1);
        assertTrue(host.texts(), host.texts().contains("市价平仓 - 平买仓\n白银") && host.texts().contains("单号 " + no));
        host.top().finish();
        host.settle(3000);
        rowAction(R.id.positionDetailList, 0, R.id.detail_pop3);
        assertTrue(host.texts(), host.texts().contains("限价平仓") && host.texts().contains("单号 " + no));
        host.top().finish();
        host.settle(3000);
        rowAction(R.id.summaryList, 0, R.id.TotalPop1);
        assertTrue(host.texts().contains("市价平仓 - 平买仓"));
        assertFalse(host.texts().contains("单号"));
    }

    @Test
    public void closingPartOfATicketLeavesTheRestOpen() {
        server.still = true;
        login();
        open(0, "1", R.id.sjjc_buy);
        open(0, "2", R.id.sjjc_buy);
        // Positions are listed in open order, so entry 1 is the 2-lot ticket being partly closed.
        String first = (String) position(0).get("OpenTradeNo"), no = (String) position(1).get("OpenTradeNo");
        click(R.id.PositionButton);
        host.settle(5000);
        rowAction(R.id.positionDetailList, 1, R.id.detail_pop1);
        // Item2 selects a close quantity of 1, which the dialog confirms. Closing a buy ticket
        // sells.
        click(R.id.sjpc_Item2);
        click(R.id.sjpc_bottom);
        assertTrue(dialogText(), dialogText().contains("单号：" + no + "\n方向：卖出\n数量：1.0"));
        press(BUTTON_POSITIVE);
        await("下单成功");
        press(BUTTON_POSITIVE);
        assertTrue(host.settle(5000) instanceof MainActivity);
        // The remaining lot comes back as a new ticket with its own number and quantity 1, while
        // the first ticket is untouched.
        assertEquals(2, ((List<?>) server.state("10001").get("pos")).size());
        assertEquals(first, position(0).get("OpenTradeNo"));
        assertNotEquals(no, position(1).get("OpenTradeNo"));
        assertEquals("1", String.valueOf(position(1).get("Qty")));
        click(R.id.PositionButton);
        // The two remaining 1-lot tickets together show as a 2-lot buy.
        await("买2.0手，持仓");
    }

    @Test
    public void closingAllOfAGoodsWithReverseOpenLeavesTheReversePosition() {
        server.still = true;
        login();
        open(0, "2", R.id.sjjc_buy);
        click(R.id.PositionButton);
        host.settle(5000);
        rowAction(R.id.summaryList, 0, R.id.TotalPop1);
        // The switch turns on reverse opening, and Item33 selects a reverse quantity of 1, as the
        // dialog confirms.
        click(R.id.sjpc_switch);
        click(R.id.sjpc_Item33);
        click(R.id.sjpc_bottom);
        assertTrue(dialogText(), dialogText().contains("数量：2.0\n反手建仓数量：1.0"));
        press(BUTTON_POSITIVE);
        await("下单成功");
        press(BUTTON_POSITIVE);
        assertTrue(host.settle(5000) instanceof MainActivity);
        // Closing both lots and reversing leaves exactly one sell position of 1.
        assertEquals(1, ((List<?>) server.state("10001").get("pos")).size());
        assertEquals("s", position(0).get("BuyOrSell"));
        assertEquals("1", String.valueOf(position(0).get("Qty")));
        click(R.id.PositionButton);
        await("卖1.0手");
    }
}
