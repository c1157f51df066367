/*
 * Tests exiting from the main screen with the BACK key, a login the server reports as timed out,
 * crash reports sent as a mail intent, and the protocol demo screen. back() sends only a BACK
 * key-down to the top activity and steps the host. demo() presses a demo button and waits up to 10
 * s for a reply text in that screen's log view.
 */
package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Process;
import android.view.KeyEvent;
import android.widget.TextView;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import com.melvovex.smaetrader.business.demo.TestActivity;
import com.melvovex.smaetrader.business.global.MuchService;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;

public class ExitCrashDemoTest extends AppTestBase {

    private void back() {
        host.top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.step();
    }

    private String log() {
        return ((TextView) host.top().findViewById(R.id.logView)).getText().toString();
    }

    /**
     * The assertion message is the log text, so a failure shows which replies did arrive.
     */
    private void demo(int button, String reply) {
        click(button);
        assertTrue(log(), host.waitFor(() -> log().contains(reply), 10000));
    }

    @Test
    public void backAsksBeforeExitingAndExitStopsTheService() {
        // The first BACK only asks. Cancelling keeps the same main activity, with the connection
        // and MuchService running. Confirming the second one leaves no activity, no connection, no
        // service and a killed process.
        MainActivity main = login();
        back();
        assertTrue(dialogText(), dialogText().startsWith("您确认要退出系统？"));
        press(BUTTON_NEGATIVE);
        assertSame(main, host.top());
        assertTrue(ConnectionManager.getInstance().isConnected() && host.isRunning(MuchService.class));
        back();
        press(BUTTON_POSITIVE);
        assertNull(host.top());
        assertFalse(ConnectionManager.getInstance().isConnected() || host.isRunning(MuchService.class));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aTimedOutLoginIsLoggedOutAfterItsNotice() {
        login();
        itemClick(R.id.market_list, 0);
        type(R.id.sjjc_qty, "1");
        // The timeout is switched on only after login succeeded, so the buy that follows is what
        // draws the timeout notice.
        server.timedOut = true;
        click(R.id.sjjc_buy);
        // Confirms the trade dialog. After the timeout notice is dismissed, the connection must
        // drop within 5 s.
        press(BUTTON_POSITIVE);
        await("登录已超时，请重新登录");
        press(BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> !ConnectionManager.getInstance().isConnected(), 5000));
    }

    @Test
    public void crashReportIsMailedToTheAddressOfReportsCrashes() {
        startApp("交易商");
        // The silent report raises no crash. It goes out as an ACTION_SEND intent with no
        // component, which the host records in externalIntents; its recipient and the exception in
        // its body are checked.
        ErrorReporter.getInstance().handleSilentException(new IllegalStateException("boom"));
        assertTrue(host.waitFor(() -> !host.externalIntents.isEmpty(), 10000));
        Intent mail = host.externalIntents.get(0);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] { "crashreport@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains("IllegalStateException: boom"));
    }

    @Test
    public void protocolDemoShowsEachReplyInItsLog() {
        Application app = RuntimeEnvironment.getApplication();
        // The demo activity is started straight from the application, as a shell start would; the
        // host launches it on the next step, with no login screen first.
        app.startActivity(new Intent(app, TestActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        host.step();
        // An address without a port draws the demo's address-and-port format hint; the full
        // address then connects.
        type(R.id.addressEdit, "localhost");
        demo(R.id.connectButton, "服务器 地址:端口");
        type(R.id.addressEdit, "localhost:9000");
        demo(R.id.connectButton, "已连接 127.0.0.1:9000");
        // All the later buttons use the one connection opened above, in this order: key, login,
        // requests, then logout.
        demo(R.id.keyButton, "获取密钥:");
        type(R.id.nameEdit, "10001");
        type(R.id.passwordEdit, "111111");
        demo(R.id.loginButton, "\"RetCode\":1");
        demo(R.id.fundsButton, "\"Mid\":\"10001\"");
        demo(R.id.goodsButton, "商品数量:3");
        demo(R.id.subscribeButton, "行情推送:[{\"GoodsCode\":");
        demo(R.id.unsubscribeButton, "取消订阅返回:");
        demo(R.id.logoutButton, "登出返回:");
    }
}
