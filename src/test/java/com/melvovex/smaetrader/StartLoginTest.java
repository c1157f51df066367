/*
 * Robolectric tests that walk the app from the splash screen through the trader list and the
 * disclaimer to the login screen and on to the main screen, against the stub server started by the
 * base class. Each test drives the current top activity through the shared host and the helpers
 * inherited from AppTestBase, and it reads back screen texts, dialog text and view state. The host
 * and server fields are shared state: restartApp replaces host, and one test replaces server after
 * stopping it, so later steps must use the new values.
 */
package com.melvovex.smaetrader;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mmi.SplashActivity;
import com.melvovex.smaetrader.mmi.TraderActivity;

import stubs.StubServer;

public class StartLoginTest extends AppTestBase {

    /**
     * Reads the text of the view with this id in the top activity; the cast fails if that view is
     * not an EditText.
     */
    private String field(int id) {
        return ((EditText) host.top().findViewById(id)).getText().toString();
    }

    private BitmapDrawable picture() {
        View view = host.top().findViewById(R.id.guestPic);
        // The trader picture arrives asynchronously, so this polls with a limit of 10000 until the
        // background is a bitmap, and it fails with "no picture" otherwise.
        assertTrue("no picture", host.waitFor(() -> view.getBackground() instanceof BitmapDrawable, 10000));
        return (BitmapDrawable) view.getBackground();
    }

    private void touch(int id) {
        long now = SystemClock.uptimeMillis();
        // Only ACTION_DOWN at (1,1) is sent, with no ACTION_UP, so this reaches touch handling
        // without making a click; the tests use it to move focus between fields.
        host.top().findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    private int visibility(int id) {
        return host.top().findViewById(id).getVisibility();
    }

    /** Starts the app again as after its process ended: the splash runs anew and no trader is chosen. */
    private void restartApp() {
        // Both flags are cleared before onCreate runs again, so the new start repeats the splash
        // and begins with no trader chosen.
        GlobalApplication.getInstance().setSplashDone(false);
        GlobalApplication.getInstance().setAccountInfo(null);
        GlobalApplication.getInstance().onCreate();
        host.top().finish();
        // The old host advances once so the finish takes effect before a new AppHost replaces it.
        host.step();
        host = new AppHost();
    }

    @Test
    public void startListsTheDealersTradersAndPickingOneShowsItsLogin() {
        startApp("演示老站");
        // Picking list entry 0 and then entry 1 must give different bitmaps; the stub colours each
        // picture by the hash of the trader's cid.
        assertTrue(host.texts(), host.texts().contains("欢迎使用") && host.texts().contains("梅沃贵金属"));
        itemClick(R.id.trader_list, 0);
        await("用户登录");
        BitmapDrawable first = picture();
        click(R.id.guestTrader);
        await("选择交易商");
        itemClick(R.id.trader_list, 1);
        await("用户登录");
        assertTrue("same picture for both traders", !picture().getBitmap().sameAs(first.getBitmap()));
    }

    @Test
    public void startWithoutSdcardOrDealerShowsItsNotice() throws Exception {
        // With the stub server stopped, startup reports a network failure, and confirming it leads
        // to the notice that there is no dealer information.
        server.stop();
        startApp("网络连接失败");
        press(BUTTON_POSITIVE);
        await("暂无交易商信息");

        // The server must be running again, and the app restarted, before removed storage is
        // simulated; otherwise the network notice would come first.
        server = StubServer.start(9000, 8000);
        restartApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        startApp("未检测到SD卡");
        assertTrue(host.top() instanceof SplashActivity);
        press(BUTTON_POSITIVE);
        // Confirming the SD card notice leaves no activity on top.
        assertNull(host.top());
    }

    @Test
    public void loginOpensMainWithCompanyAndUserInTheTitle() {
        login();
        assertTrue(host.texts(), host.texts().startsWith("梅沃贵金属\n10001(10001)\n") && host.texts().contains("白银"));
    }

    @Test
    public void oldAccountLogsInThroughItsProxyServiceAndSettingsShowTheTrader() {
        // Logs in with trader entry 1 and the account demo/222222; the title then shows that
        // trader's name.
        login(1, "demo", "222222");
        assertTrue(host.texts(), host.texts().startsWith("演示老站\ndemo(demo)\n"));
        popup(R.id.pop_settingButton);
        View news = shadowOf(host.top().getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_newsButton);
        // For this trader, the news button in the settings popup is hidden.
        assertEquals(View.GONE, news.getVisibility());
        click(R.id.set_trader);
        await("交易商代码：2002");
        assertTrue(host.texts(), host.texts().contains("交易所：TJP"));
    }

    @Test
    public void refusedLoginShowsTheReasonAndClearButtonsEmptyTheirFields() {
        startApp("交易商");
        itemClick(R.id.trader_list, 0);
        agreeStatement();
        type(R.id.nameEdit, "10001");
        type(R.id.passwordEdit, "123456");
        click(R.id.guestLand);
        await("登录失败");
        // Password 123456 is refused with error code -1; the stub Account uses -1 for a wrong
        // login id or password.
        assertTrue(dialogText(), dialogText().startsWith("梅沃贵金属\n用户名：10001;\n登录失败：操作失败（错误码：-1）"));
        press(BUTTON_POSITIVE);
        assertTrue(host.top() instanceof TraderActivity);

        touch(R.id.nameEdit);
        assertEquals(View.VISIBLE, visibility(R.id.guest_delete1));
        click(R.id.guest_delete1);
        assertEquals("", field(R.id.nameEdit));
        touch(R.id.passwordEdit);
        // Touching the password field hides the name field's clear button; it becomes INVISIBLE,
        // not GONE.
        assertEquals(View.INVISIBLE, visibility(R.id.guest_delete1));
        click(R.id.guest_delete2);
        assertEquals("", field(R.id.passwordEdit));

        // Once the server is down, the same login attempt shows a network error instead of a
        // refusal.
        server.stop();
        type(R.id.nameEdit, "10001");
        click(R.id.guestLand);
        await("网络连接错误");
    }

    @Test
    public void loginGoesOnAfterAnErrorReplyOfTheServer() {
        // With server.failing set to 1, the same login() helper as in the other tests must still
        // complete.
        server.failing = 1;
        login();
    }

    @Test
    public void statementShowsUntilAgreedAndTheUserIdIsFilledInNextTime() {
        startApp("交易商");
        itemClick(R.id.trader_list, 0);
        host.settle(3000);
        assertTrue(dialogText().startsWith("免责声明"));
        // Declining the disclaimer does not record it, so picking the trader again shows it again.
        press(BUTTON_NEGATIVE);
        click(R.id.guestTrader);
        itemClick(R.id.trader_list, 0);
        host.settle(3000);
        assertTrue(dialogText().startsWith("免责声明"));
        press(BUTTON_POSITIVE);
        click(R.id.guestTrader);
        itemClick(R.id.trader_list, 0);
        host.settle(3000);
        // Concatenating the two values checks in one assert that no dialog shows after agreeing
        // and that the name field starts empty.
        assertEquals("", dialogText() + field(R.id.nameEdit));
        type(R.id.nameEdit, "10001");
        type(R.id.passwordEdit, "111111");
        click(R.id.guestLand);
        assertTrue(host.waitFor(() -> host.top() instanceof MainActivity, 30000));

        restartApp();
        startApp("欢迎使用");
        itemClick(R.id.trader_list, 0);
        host.settle(3000);
        // After a successful login and a restart, the disclaimer no longer shows and the name
        // field is filled with the last user id.
        assertEquals("10001", dialogText() + field(R.id.nameEdit));
    }
}
