/*
 * Tests the connection and packet layer directly. ConnectionManager connects to the stub server on
 * localhost:9000, and its replies are caught as broadcasts whose action is the package prefix plus
 * a reply key. PackageObj is checked for its byte layout, for a Parcel round trip, and for decode
 * rejecting a changed final byte. The last test feeds QuoteParser a mixed quote list and then
 * sends empty list replies as broadcasts. The helper frame builds packets, listen registers a
 * receiver that appends to received, and frameOf reads the packet a broadcast carried.
 */
package com.melvovex.smaetrader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.melvovex.smaetrader.business.data.GoodsInfo;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.push.QuoteParser;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.net.ConnectionCallback;
import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

public class ProtocolTest extends AppTestBase {

    private static final String APP = "com.melvovex.smaetrader.";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Intent> received = new ArrayList<>();

    /**
     * Only version, type, code and body are set; the body is UTF-8 and every other field keeps its
     * default.
     */
    private static PackageObj frame(int version, int type, int code, String body) {
        PackageObj p = new PackageObj();
        p.setVersion((short) version);
        p.setFunctionType((byte) type);
        p.setFunctionCode((short) code);
        p.setBody(body.getBytes(StandardCharsets.UTF_8));
        return p;
    }

    /**
     * Each short key gets the package prefix, so "my" listens for "com.melvovex.smaetrader.my".
     */
    private void listen(String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(APP + action);
        }
        // Broadcasts reach this receiver only when the host runs the main thread, which is why the
        // checks wait or step before reading received.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private PackageObj frameOf(int i) {
        return received.get(i).getParcelableExtra("BUNDLE_PACKAGE");
    }

    @Test
    public void connectionBroadcastsRepliesByKeyAndErrorRepliesToResperr() throws Exception {
        listen("my", "cccx", "fhcw");
        // Index 0 counts successful connects and index 1 counts failures; an array is used so the
        // callback can change them.
        int[] calls = new int[2];
        ConnectionCallback callback = new ConnectionCallback() {
            @Override
            public void onConnected(String remoteIp, int remotePort, String ip, int port) {
                calls[0]++;
            }

            @Override
            public void onConnectFailed() {
                calls[1]++;
            }
        };
        ConnectionManager connection = ConnectionManager.getInstance();
        ConnectionState.current = null; // static, so left over from an earlier test
        connection.connect("localhost", 9000, callback);
        assertTrue(host.waitFor(() -> calls[0] == 1, 5000));
        // A version-1 frame with a single NUL byte is answered under "my" with a lower-case hex
        // body, and ConnectionState.current is set.
        connection.send(frame(1, 0, 0, "\0"));
        // A query before login: the server refuses it with reserved = 3 under the query's own key.
        connection.send(frame(10, 0x22, 3003, "{}"));
        assertTrue(host.waitFor(() -> received.size() == 2, 5000));
        assertEquals(APP + "my", received.get(0).getAction());
        assertTrue(new String(frameOf(0).getBody(), StandardCharsets.UTF_8).matches("[0-9a-f]+"));
        assertNotNull(ConnectionState.current);
        assertEquals(APP + "fhcw", received.get(1).getAction());
        // The refused query's reply carries reserved value 3, which getCategory returns.
        assertEquals(3, frameOf(1).getCategory());

        // Closing on purpose reports nothing; a connection the server drops reports a failure.
        connection.disconnect();
        // A condition that is never true turns waitFor into a plain 500 ms wait, giving a late
        // failure callback time to arrive.
        host.waitFor(() -> false, 500);
        assertEquals(0, calls[1]);
        connection.connect("localhost", 9000, callback);
        assertTrue(host.waitFor(() -> calls[0] == 2, 5000));
        // Stopping the server drops the live connection, which must call onConnectFailed exactly
        // once and leave the manager disconnected.
        server.stop();
        assertTrue(host.waitFor(() -> calls[1] == 1, 5000));
        assertFalse(connection.isConnected());
    }

    @Test
    public void packageObjWireLayoutAndParcel() throws Exception {
        PackageObj p = frame(10, 0x22, 3001, "{}");
        p.setClientId(0x01020304);
        p.setMessageFlag((byte) 1);
        p.setSequence((short) 0x0506);
        p.setClientIdAuth(0x0708090A);
        p.setReserved((byte) 3);
        byte[] bytes = p.encode();
        // Padding to 54 hex digits prints all 27 bytes, because BigInteger drops leading zero
        // bytes.
        assertEquals("ff000a01020304010506220bb90708090a03000000027b7d0000ee",
                String.format("%054x", new BigInteger(1, bytes)));

        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // The read position is rewound to 0 before creating from the parcel, otherwise reading
        // would start after the written data.
        parcel.setDataPosition(0);
        PackageObj back = PackageObj.CREATOR.createFromParcel(parcel);
        assertArrayEquals(bytes, back.encode());
        assertEquals(3, back.getCategory());

        // The round trip is already checked, so the array can be changed here; zeroing its last
        // byte makes decode throw IOException.
        bytes[bytes.length - 1] = 0;
        assertThrows(IOException.class,
                () -> PackageObj.decode(new DataInputStream(new ByteArrayInputStream(bytes))));
    }

    @Test
    public void pushedQuotesErrorRepliesAndEmptyLists() throws Exception {
        login();
        server.still = true;
        host.settle(3000);
        GlobalApplication global = GlobalApplication.getInstance();
        GoodsInfo ag = global.getCodeMap().get("AG");
        GoodsInfo au = global.getCodeMap().get("AU");
        // An AU quote built from AU's current prices changes nothing, so it must not be reported.
        String unchanged = String.format("{\"GoodsCode\":\"AU\",\"Price\":%s,\"Bid\":%s,\"Ask\":%s,\"High\":1,\"Low\":1,"
                + "\"LastTime\":\"\"}", au.getLatestPrice(), au.getBidPrice(), au.getAskPrice());
        // parse returns only the codes whose prices changed. "AG " with a trailing space still
        // matches AG and comes back as "AG". The unchanged AU and the unknown XX are left out,
        // giving just {"AG"}.
        String[] changed = QuoteParser.getInstance().parse("[{\"GoodsCode\":\"AG \",\"Price\":3000,\"Bid\":2996,"
                + "\"Ask\":3004,\"High\":3100,\"Low\":2900,\"LastTime\":\"2024-05-06 10:00:00\"}," + unchanged
                + ",{\"GoodsCode\":\"XX\",\"Price\":1,\"Bid\":1,\"Ask\":1,\"High\":1,\"Low\":1,\"LastTime\":\"\"}]");
        assertArrayEquals(new String[] { "AG" }, changed);
        assertEquals("3000 2996 3004", String.join(" ", ag.getLatestPrice(), ag.getBidPrice(), ag.getAskPrice()));

        // A request the server cannot serve: the error reply shows the server error.
        ConnectionManager.getInstance().send(frame(10, 0x22, 3999, "{}"));
        // Code 3999 is a request the server cannot serve, and the app shows its server-error
        // string.
        await(app.getString(R.string.server_error));

        // Replies with empty lists ("" or []) are read and still refresh the screen.
        listen("PushRefresh");
        String position = "{\"GoodsCode\":\"AG\",\"BuyOrSell\":\"b\",\"HolderPrice\":3000,\"OrderPrice\":3000,\"Qty\":1,"
                + "\"OpenTradeNo\":\"9\",\"OpenDate\":\"\",\"SLOrder\":\"\",\"TPOrder\":\"\",\"SLDeadLine\":\"\","
                + "\"TPDeadLine\":\"\"}";
        // Each pair is a reply key and a Root body. Empty lists are given as "" or [], and cjtz
        // carries two empty lists.
        String[][] replies = { { "cccx", "{\"R\":[" + position + "]}" }, { "cccx", "{\"R\":\"\"}" },
                { "xjcx", "{\"R\":\"\"}" }, { "cjtz", "{\"R2\":\"\",\"R3\":\"\"}" }, { "cccx", "{\"R\":[]}" } };
        for (String[] reply : replies) {
            // Cleared for each reply so the count below covers only that reply's refresh
            // broadcast.
            received.clear();
            app.sendBroadcast(new Intent(APP + reply[0]).putExtra("BUNDLE_PACKAGE",
                    frame(10, 0x22, 0, "{\"MiTRRoot\":{\"Root\":" + reply[1] + "}}")));
            host.step();
            assertEquals(reply[0] + reply[1], 1, received.size());
            if (reply[1].startsWith("{\"R\":[")) {
                // Only bodies starting with a list are checked. The list holding trade 9 gives AG
                // one position, and the final [] clears it back to none.
                assertEquals(reply[1], reply[1].contains("9") ? 1 : 0, ag.getPositions().size());
            }
        }
    }
}
