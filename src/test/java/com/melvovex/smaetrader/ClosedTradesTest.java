package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_POSITIVE;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

/** The closed trades tab lists a trade closed at market price (3005). */
public class ClosedTradesTest extends AppTestBase {

    void confirmTrade() {
        press(BUTTON_POSITIVE);
        await("下单成功");
        press(BUTTON_POSITIVE);
    }

    @Test
    public void aPositionClosedAtMarketPriceIsListedInClosedTradesTab() {
        login();
        // Holds the prices still, so the bid read here is also the close price later.
        server.still = true;
        host.settle(5000);
        ListView market = find(R.id.market_list);
        // The bid is parsed as a whole number; a decimal price would fail here.
        long bid = Long.parseLong(((TextView) market.getChildAt(0).findViewById(R.id.market_bid)).getText().toString());
        itemClick(R.id.market_list, 0);
        type(R.id.sjjc_qty, "2");
        click(R.id.sjjc_buy);
        confirmTrade();
        click(R.id.PositionButton);
        await("买2.0手");
        ((ListView) find(R.id.positionDetailList)).getChildAt(0).findViewById(R.id.detail_pop1).performClick();
        host.step();
        click(R.id.sjpc_bottom);
        confirmTrade();
        popup(R.id.pop_closeButton);
        // bought at the ask, sold at the bid 8 points lower: 2 lots of 15 units lose 240
        await("白银 买入 2手  盈亏 -240.0");
        await("持仓价 " + (bid + 8) + "  平仓价 " + bid + "  手续费 ");
    }
}
