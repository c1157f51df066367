/*
 * Drives the trading protocol by hand: the user types an address, connects, then presses buttons
 * that each build and send one request. Every request goes through send, which wraps JSON bodies
 * in a MiTRRoot/Root envelope and fills a packet header from packageSessionId and
 * packageSessionUid. Requests after login also read sessionInfo, sessionUid, uid and mid, so they
 * carry real values only once the receiver has stored them; before that, empty strings and zero
 * ids go out.
 */
package com.melvovex.smaetrader.business.demo;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvovex.smaetrader.R;
import com.melvovex.smaetrader.business.global.GlobalApplication;
import com.melvovex.smaetrader.business.global.TradeUtils;
import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;
import com.melvovex.smaetrader.mobile_core.net.ConnectionCallback;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议演示：连接交易服务器，逐个发送密钥、登录、资金、商品、订阅、取消订阅、登出请求；
 * TestReceiver 把各回应及行情推送写入日志，并记下后续请求要用的会话信息
 */
public class TestActivity extends Activity implements View.OnClickListener, ConnectionCallback {

    // TestReceiver 处理的命令名及其协议编号
    private static final String[][] COMMANDS = { { "a", "1|0|0" }, { "b", "10|33|4" },
            { "c", "10|34|3001" }, { "d", "10|34|3006" }, { "e", "24|0|0" }, { "f", "25|0|0" },
            { "g", "21|0|0" }, { "h", "10|33|2" } };
    /**
     * Static, so the commands are registered with ConnectionManager once per process; a recreated
     * activity rebuilds its filter but skips registering again.
     */
    private static boolean commandsRegistered = false;

    /**
     * Package-private so TestReceiver, in this package, can write the log and session fields
     * directly.
     */
    TextView logView;
    // 登录回应报文头中的客户号、客户认证号
    int packageSessionId;
    int packageSessionUid;
    // 登录及资金账户回应中的会话信息
    String sessionInfo = "";
    String sessionUid = "";
    String uid = "";
    String mid = "";

    private EditText addressEdit;
    private EditText nameEdit;
    private EditText passwordEdit;
    /**
     * The socket's local address, filled by onConnected and sent in the login request.
     */
    private String localIp = "";
    private int localPort;
    private TestReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        logView = (TextView) findViewById(R.id.logView);
        addressEdit = (EditText) findViewById(R.id.addressEdit);
        nameEdit = (EditText) findViewById(R.id.nameEdit);
        passwordEdit = (EditText) findViewById(R.id.passwordEdit);
        String server = GlobalApplication.getInstance().getServerName();
        // Prefills the address only when a server name is stored, in the host:port form that the
        // connect button parses.
        if (server.length() > 0) {
            addressEdit.setText(server + ":" + GlobalApplication.getInstance().getServerPort());
        }
        int[] buttons = { R.id.connectButton, R.id.keyButton, R.id.loginButton, R.id.fundsButton,
                R.id.goodsButton, R.id.subscribeButton, R.id.unsubscribeButton, R.id.logoutButton };
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        IntentFilter filter = new IntentFilter();
        for (String[] command : COMMANDS) {
            filter.addAction(command[0]);
            // Each command name serves as a broadcast action for this activity and, on first
            // creation only, as a protocol mapping such as "c" to "10|34|3001".
            if (!commandsRegistered) {
                ConnectionManager.getInstance().registerCommand(command[0], command[1]);
            }
        }
        commandsRegistered = true;
        receiver = new TestReceiver(this);
        // On Android 13 and later a runtime receiver must declare whether it is exported; this one
        // is not, so other apps cannot send broadcasts to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        JSONObject root = new JSONObject();
        try {
            switch (view.getId()) {
                case R.id.connectButton:
                    String address = addressEdit.getText().toString();
                    int colon = address.lastIndexOf(':');
                    ConnectionManager.getInstance().connect(address.substring(0, colon),
                            Integer.parseInt(address.substring(colon + 1)), this);
                    break;
                case R.id.keyButton:
                    // The key request carries a one-byte zero body and, being version 1, gets a
                    // message flag of 0.
                    send(1, 0, 0, new byte[1]);
                    break;
                case R.id.loginButton:
                    root.put("funcCode", "4").put("LoginId", nameEdit.getText().toString())
                            .put("Pwd", passwordEdit.getText().toString()).put("CustomerType", "1")
                            .put("Ip", localIp).put("Port", String.valueOf(localPort))
                            .put("SerialNumber", TradeUtils.getSerialNumber()).put("Version", "4.0")
                            .put("LoginClientType", "6").put("AppId", "602")
                            .put("GUID", GlobalApplication.getInstance().getDeviceGuid());
                    // Type 0x21 is 33, matching the "10|33|4" mapping for command "b".
                    send(10, 0x21, 4, root);
                    break;
                case R.id.fundsButton:
                    // Type 0x22 is 34, so the funds and goods queries match "10|34|3001" and
                    // "10|34|3006".
                    send(10, 0x22, 3001, session(root.put("funcCode", "3001")));
                    break;
                case R.id.goodsButton:
                    send(10, 0x22, 3006, session(root.put("funcCode", "3006").put("Mid", mid)
                            .put("MIds", "")));
                    break;
                case R.id.subscribeButton:
                case R.id.unsubscribeButton:
                    // Subscribe and unsubscribe send their JSON bare, without the MiTRRoot
                    // envelope, as protocol versions 24 and 25 with zero type and code.
                    root.put("IsAllGoods", "1").put("SubscribeGoodsCode", new JSONArray());
                    send(view.getId() == R.id.subscribeButton ? 24 : 25, 0, 0,
                            root.toString().getBytes(StandardCharsets.UTF_8));
                    break;
                case R.id.logoutButton:
                    send(10, 0x21, 2, session(root.put("funcCode", "2")));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IndexOutOfBoundsException | NumberFormatException e) {
            // 地址不是 "地址:端口" 的形式
            log(getString(R.string.test_address));
        }
    }

    private JSONObject session(JSONObject root) throws JSONException {
        // Adds the stored session values and a serial number from TradeUtils to the given root,
        // then returns that same object.
        return root.put("Uid", uid).put("SerialNumber", TradeUtils.getSerialNumber())
                .put("SessionInfo", sessionInfo).put("SessionUid", sessionUid);
    }

    private void send(int version, int type, int code, JSONObject root) throws JSONException {
        // Wraps the request as {"MiTRRoot":{"Root":{...}}} and encodes it as UTF-8.
        JSONObject body = new JSONObject().put("MiTRRoot", new JSONObject().put("Root", root));
        send(version, type, code, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void send(int version, int type, int code, byte[] body) {
        PackageObj p = new PackageObj();
        // Header framing: start flag 0xFF and end flag 0xEE, with the reserved byte and checksum
        // left at 0.
        p.setStartFlag((byte) 0xFF);
        p.setVersion((short) version);
        p.setClientId(packageSessionId);
        // Only the version 1 key request gets message flag 0; every other version gets 1.
        p.setMessageFlag((byte) (version == 1 ? 0 : 1));
        p.setSequence(TradeUtils.getSequence());
        p.setFunctionType((byte) type);
        p.setFunctionCode((short) code);
        p.setClientIdAuth(packageSessionUid);
        p.setReserved((byte) 0);
        p.setBody(body);
        p.setChecksum((short) 0);
        p.setEndFlag((byte) 0xEE);
        try {
            ConnectionManager.getInstance().send(p);
            // The send is logged only after ConnectionManager.send returns; an IOException logs
            // its message instead.
            log(String.format("发送 %d|%d|%d", version, type, code));
        } catch (IOException e) {
            log(String.format("发送失败:%s", e.getMessage()));
        }
    }

    private void log(String text) {
        // Prepends each line, so the newest entry is on top and the text grows without limit.
        logView.setText(String.format("%s\n%s", text, logView.getText()));
    }

    @Override
    public void onConnected(String remoteIp, int remotePort, String ip, int port) {
        // Stores the local endpoint that the next login request reports as Ip and Port.
        localIp = ip;
        localPort = port;
        log(String.format("已连接 %s:%d", remoteIp, remotePort));
    }

    @Override
    public void onConnectFailed() {
        log("连接失败或已断开");
    }
}
