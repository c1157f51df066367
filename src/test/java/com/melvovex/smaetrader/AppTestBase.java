package com.melvovex.smaetrader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.melvovex.smaetrader.mmi.MainActivity;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;

import stubs.StubServer;

/**
 * Runs the app from its start against the stand-in servers, which each test starts on the ports
 * the app's data names (dealer 8000, trade server 9000).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    /**
     * Each test instance gets a fresh host.
     */
    protected AppHost host = new AppHost();

    /** Exceptions no thread caught: the host records them, and the test fails with the first. */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();

    @Before
    public void startServers() throws Exception {
        // Replaces the JVM-wide default handler, so a crash on a background thread fails the test
        // instead of vanishing.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        server = StubServer.start(9000, 8000);
    }

    @After
    public void stopServers() throws Exception {
        // The app is torn down before the servers stop.
        host.stop();
        ConnectionManager.getInstance().disconnect();
        server.stop();
        // The singleton outlives the test's application, whose onCreate registers the commands again.
        Field commands = ConnectionManager.class.getDeclaredField("commands");
        // Reads a private field by name, so renaming it breaks every test in this package.
        commands.setAccessible(true);
        ((Map<?, ?>) commands.get(ConnectionManager.getInstance())).clear();
        // Checked last, so cleanup has run even when a background thread failed.
        if (!uncaught.isEmpty()) {
            throw new AssertionError("uncaught in a background thread", uncaught.get(0));
        }
    }

    /** Starts the app and waits for a screen showing the given text. */
    protected void startApp(String expected) {
        host.start();
        await(expected);
    }

    protected void await(String text) {
        // A dialog's title and message count too, because they are not in the activity's view
        // tree.
        assertTrue("screen never showed " + text + ":\n" + host.texts() + dialogText(),
                host.waitFor(() -> host.texts().contains(text) || dialogText().contains(text), 20000));
    }

    /** Picks the trader at the given row of the trader list and logs in; returns on the main screen. */
    protected MainActivity login(int traderRow, String user, String password) {
        startApp("交易商");
        itemClick(R.id.trader_list, traderRow);
        agreeStatement();
        type(R.id.nameEdit, user);
        type(R.id.passwordEdit, password);
        click(R.id.guestLand);
        assertTrue("no main screen:\n" + host.texts() + dialogText(),
                host.waitFor(() -> host.top() instanceof MainActivity, 30000));
        // Gives the main screen time for its first replies.
        host.settle(10000);
        return (MainActivity) host.top();
    }

    protected MainActivity login() {
        return login(0, "10001", "111111");
    }

    protected void agreeStatement() {
        host.settle(5000);
        // When no statement dialog shows, nothing is pressed.
        AlertDialog dialog = dialog();
        if (dialog != null) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.step();
        }
    }

    protected void type(int id, String text) {
        ((EditText) host.top().findViewById(id)).setText(text);
    }

    protected void click(int id) {
        host.top().findViewById(id).performClick();
        host.step();
    }

    /** Opens the more tab's popup menu and taps its entry with the given id. */
    protected void popup(int id) {
        click(R.id.MoreButton);
        shadowOf(host.top().getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        host.step();
    }

    /** The shown view with the given id (the main screen's tabs share some ids, e.g. list_view). */
    @SuppressWarnings("unchecked")
    protected <T extends View> T find(int id) {
        // The first shown match in depth-first order, or null when none shows.
        return (T) find(host.top().getWindow().getDecorView(), id);
    }

    private static View find(View view, int id) {
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected void itemClick(int listId, int position) {
        ListView list = find(listId);
        // position serves as both child index and adapter position, so the list must be scrolled
        // to its first row.
        View row = list.getChildAt(position);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.step();
    }

    /** The dialog that shows now, if any. */
    protected AlertDialog dialog() {
        // Only the latest dialog is checked; an older one still showing behind it goes unseen.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected String dialogText() {
        AlertDialog dialog = dialog();
        return dialog == null ? "" : shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage();
    }

    /** Presses the given button of the dialog that shows now. */
    protected void press(int which) {
        AlertDialog dialog = dialog();
        assertTrue("no dialog", dialog != null);
        dialog.getButton(which).performClick();
        host.step();
    }
}
