package com.melvovex.smaetrader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.TraderActivity;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import stubs.StubServer;

/**
 * Pushes from the stub server arrive while a test waits in await or host.waitFor; a plain
 * assertion after settle only sees what has already come in.
 */
public class PushSessionTest extends AppTestBase {

    /**
     * A substring test over all texts of the top screen, so a text also counts when it is part of
     * a longer one.
     */
    private boolean shows(String text) {
        return host.texts().contains(text);
    }

    @Test
    public void quoteDealAndGoodsPushes() {
        login();
        server.still = true;
        // Pushed quotes: the market list follows the server's price.
        server.setPrice("AU", 250);
        await("249.70");
        assertTrue(shows("250.30"));

        // A limit order to buy 白银 at the highest price allowed, with a stop-loss below it.
        itemClick(R.id.market_list, 0);
        await("限价");
        click(R.id.sjjc_limit);
        // Only the digits after 或<= are taken, so a notice with a decimal price gives just its
        // integer part.
        Matcher m = Pattern.compile("或<=(\\d+)").matcher(((TextView) find(R.id.xjjc_price_notice)).getText());
        assertTrue(m.find());
        int price = Integer.parseInt(m.group(1));
        type(R.id.xjjc_edit3, String.valueOf(price));
        // The stop-loss lies 40 below the order price: with a price of 300 it is 260.
        type(R.id.xjjc_edit1, String.valueOf(price - 40));
        click(R.id.xjjc_buy);
        // The first press confirms the order and the second closes the success dialog.
        press(DialogInterface.BUTTON_POSITIVE);
        await(host.top().getString(R.string.trade_success));
        press(DialogInterface.BUTTON_POSITIVE);
        host.settle(5000);
        click(R.id.PositionButton);
        String position = "建仓价 " + price;
        host.settle(5000);
        // The order is still waiting, so no position with this opening price may show yet.
        assertFalse(shows(position));

        // The price reaches the order: the deal push shows the new position.
        server.setPrice("AG", price - 10);
        assertTrue(host.waitFor(() -> shows(position), 10000));
        // A goods update keeps the goods' positions and lists a goods the app did not have.
        GlobalApplication.getInstance().getCodeList().remove("PT");
        GlobalApplication.getInstance().getCodeMap().remove("PT");
        server.pushGoods();
        host.settle(5000);
        assertTrue(shows(position));
        // The price crosses the stop-loss: the deal push closes the position.
        server.setPrice("AG", price - 100);
        assertTrue(host.waitFor(() -> !shows(position), 10000));
        click(R.id.MarketButton);
        assertTrue(shows("铂金"));
    }

    @Test
    public void loginElsewhereReturnsToTraderScreen() throws Exception {
        login();
        PackageObj frame = new PackageObj();
        frame.setVersion((short) 10);
        frame.setFunctionType((byte) 33);
        frame.setFunctionCode((short) 4);
        // The same id and password the app logged in with, so the app is expected to show the
        // elsewhere_login notice.
        frame.setBody("{\"MiTRRoot\":{\"Root\":{\"LoginId\":\"10001\",\"Pwd\":\"111111\"}}}"
                .getBytes(StandardCharsets.UTF_8));
        // The await stays inside the block, so the second connection is still open when the notice
        // comes.
        try (Socket other = new Socket("localhost", 9000)) {
            OutputStream out = other.getOutputStream();
            out.write(frame.encode());
            await(host.top().getString(R.string.elsewhere_login));
        }
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> host.top() instanceof TraderActivity, 10000));
        host.settle(5000);
        assertTrue(find(R.id.nameEdit) != null && find(R.id.passwordEdit) != null);
    }

    @Test
    public void lostConnectionPromptsAndLogsInAgain() throws Exception {
        login();
        String linkBreak = host.top().getString(R.string.link_break);
        // on the account tab, quotes that came in just before the drop are handled after it
        click(R.id.AccountButton);
        Thread.sleep(1500);
        server.stop();
        await(linkBreak);
        assertFalse(shows("梅沃贵金属"));
        // The new instance uses the same ports, so the app's reconnect reaches it; still is set
        // again because a new instance starts with its own fields.
        server = StubServer.start(9000, 8000);
        server.still = true;
        assertTrue(host.waitFor(() -> !shows(linkBreak) && shows("梅沃贵金属"), 30000));
        // Logged in and subscribed again: the new server's quotes arrive.
        click(R.id.MarketButton);
        server.setPrice("AU", 250);
        await("249.70");
    }
}
