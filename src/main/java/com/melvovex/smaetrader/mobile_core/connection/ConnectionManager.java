/*
 * Holds one socket for the process in the volatile socket field: connect publishes it on the
 * worker thread before starting a daemon reader for it, and send, isConnected and disconnect read
 * the same field. init must run before any packet is dispatched, since dispatch broadcasts through
 * the stored Context. A failed connect and a dropped connection both reach the caller as
 * onConnectFailed on the main thread.
 */
package com.melvovex.smaetrader.mobile_core.connection;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvovex.smaetrader.mobile_core.net.ConnectionCallback;
import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.packages.PackageObj;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 与交易服务器的TCP连接（单例）。连接和发送在一个后台线程上依次执行，另有读线程把收到的报文
 * 按 "包类型|功能类型|功能码" 广播给注册的命令；保留字节非0的错误应答发给 "resperr" 的命令。
 * 广播和回调都在主线程进行。
 */
public class ConnectionManager {
    private static final ConnectionManager instance = new ConnectionManager();

    /**
     * Key to broadcast actions; registering the same action twice for a key sends it twice.
     */
    private final HashMap<String, List<String>> commands = new HashMap<String, List<String>>();
    /**
     * Connects and writes run here one at a time, in submission order.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ConnectionManager");
        t.setDaemon(true);
        return t;
    });
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    // 当前连接；断开时先置空，读线程据此区分主动断开和连接中断
    private volatile Socket socket;

    public static ConnectionManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public void registerCommand(String action, String key) {
        List<String> actions = commands.get(key);
        if (actions == null) {
            actions = new ArrayList<String>();
            commands.put(key, actions);
        }
        actions.add(action);
    }

    public void connect(final String ip, final int port, final ConnectionCallback callback) {
        worker.execute(() -> {
            final Socket s = new Socket();
            try {
                // Waits up to 10000 ms; on failure the socket is never published and no reader
                // starts.
                s.connect(new InetSocketAddress(ip, port), 10000);
            } catch (IOException e) {
                handler.post(callback::onConnectFailed);
                return;
            }
            socket = s;
            handler.post(() -> callback.onConnected(s.getInetAddress().getHostAddress(), s.getPort(),
                    s.getLocalAddress().getHostAddress(), s.getLocalPort()));
            Thread reader = new Thread(() -> read(s, callback), "ConnectionReader");
            reader.setDaemon(true);
            reader.start();
        });
    }

    private void read(Socket s, ConnectionCallback callback) {
        try {
            // Decodes packets back to back until the stream fails, posting each so dispatch runs
            // on the main thread in arrival order.
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            while (true) {
                final PackageObj p = PackageObj.decode(in);
                handler.post(() -> dispatch(p));
            }
        } catch (IOException e) {
            // 连接中断（不是 disconnect 主动关闭的）也报告为连接失败
            if (socket == s) {
                // Clears and closes the socket before reporting, so isConnected is already false
                // when onConnectFailed runs.
                disconnect();
                handler.post(callback::onConnectFailed);
            }
        }
    }

    private void dispatch(PackageObj p) {
        // Masking keeps the values unsigned, so a function type of -1 becomes 255; version 1, type
        // 0, code 0 gives 1|0|0.
        String key = (p.getVersion() & 0xFFFF) + "|" + (p.getFunctionType() & 0xFF) + "|"
                + (p.getFunctionCode() & 0xFFFF);
        // A nonzero category overrides the key, so an error packet reaches only resperr commands
        // and never triggers the 1|0|0 state reset.
        if (p.getCategory() != 0) {
            key = "resperr";
        } else if (key.equals("1|0|0")) {
            // 已取得密钥
            ConnectionState.current = new ConnectionState();
        }
        List<String> actions = commands.get(key);
        if (actions != null) {
            for (String action : actions) {
                context.sendBroadcast(new Intent(action).putExtra("BUNDLE_PACKAGE", p));
            }
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    public void send(PackageObj p) throws IOException {
        // Read once so a concurrent disconnect cannot swap the socket during this call.
        final Socket s = socket;
        if (s == null) {
            throw new IOException("not connected");
        }
        final byte[] data = p.encode();
        // A failed write is printed and dropped; send has already returned by then.
        worker.execute(() -> {
            try {
                s.getOutputStream().write(data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
    }

    /** 关闭当前连接，之后可再次 connect */
    public void disconnect() {
        // Cleared before closing so the reader's socket == s check fails and a deliberate
        // disconnect is not reported as a failure.
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
