// Stand-in for the dealer's trade server (the app's TCP frame protocol) and, through DealerHttp,
// its HTTP services, which cannot be had here. Its traders, users, goods, notices and news come
// from data.json.
// Run: java -cp <classes> stubs.StubServer [tradePort] [httpPort]   (defaults 9000, 8000)
// From a test: StubServer s = StubServer.start(9000, 8000); ... s.stop();
// System properties: stubs.data (data file, default stubs/server/stubs/data.json) and
// stubs.tradeHost (the trade host the proxy services name, default localhost).
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StubServer {
    final Map<String, Object> data;
    final Map<String, Map<String, Object>> traders = new LinkedHashMap<>();
    final Map<String, Goods> goods = new LinkedHashMap<>();
    final String tradeHost = System.getProperty("stubs.tradeHost", "localhost");
    final int tradePort, httpPort;
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final List<Link> links = new ArrayList<>();
    private final Random rnd = new Random();
    private final ServerSocket socket;
    private final HttpServer http;
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-prices");
        t.setDaemon(true);
        return t;
    });
    private int nextClientId = 1;

    @SuppressWarnings("unchecked")
    private StubServer(int tradePort, int httpPort) throws IOException {
        String file = System.getProperty("stubs.data", "stubs/server/stubs/data.json");
        data = (Map<String, Object>) Json.parse(new String(Files.readAllBytes(Paths.get(file)), UTF_8));
        for (Object t : (List<Object>) data.get("traders")) {
            traders.put(Json.str((Map<String, Object>) t, "cid"), (Map<String, Object>) t);
        }
        for (Object u : (List<Object>) data.get("users")) {
            Account a = new Account((Map<String, Object>) u);
            accounts.put(a.login, a);
        }
        // thirty days of minute ticks before now, so the charts have a history from the start
        long now = System.currentTimeMillis();
        for (Object m : (List<Object>) data.get("goods")) {
            Goods g = new Goods((Map<String, Object>) m);
            for (long t = now - 30 * Goods.DAY; t < now; t += Goods.MINUTE) {
                g.walk(t, 1, rnd);
            }
            goods.put(g.code, g);
        }
        InetAddress loopback = InetAddress.getLoopbackAddress();
        socket = new ServerSocket(tradePort, 50, loopback);
        this.tradePort = socket.getLocalPort();
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", new DealerHttp(this));
        http.start();
        this.httpPort = http.getAddress().getPort();
        Thread accept = new Thread(this::accept, "stub-accept");
        accept.setDaemon(true);
        accept.start();
        timer.scheduleAtFixedRate(this::tick, 700, 700, TimeUnit.MILLISECONDS);
    }

    /** Starts both servers (port 0 picks a free port: see tradePort, httpPort). */
    public static StubServer start(int tradePort, int httpPort) throws IOException {
        return new StubServer(tradePort, httpPort);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9000,
                args.length > 1 ? Integer.parseInt(args[1]) : 8000);
        System.out.println("stub servers ready: trade port " + s.tradePort + ", http port " + s.httpPort);
    }

    public void stop() {
        timer.shutdownNow();
        http.stop(0);
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (this) {
            for (Link l : links) {
                l.close();
            }
        }
    }

    /** For tests: moves a goods to the given price; the next tick walks on from it and fills what it crosses. */
    public synchronized void setPrice(String code, double price) {
        goods.get(code).price = price;
    }

    /** For tests: while true, the prices stay where they are (quotes are still pushed). */
    public volatile boolean still;

    /** For tests: the next so many requests get an error reply (reserved = 3), as from a server in trouble. */
    public volatile int failing;

    /** For tests: while true, trades are answered -76 (the login has timed out). */
    public volatile boolean timedOut;

    /** For tests: a user's five account values (as in 3001) and, under "pos", its positions (3003 rows). */
    public synchronized Map<String, Object> state(String login) {
        Account a = accounts.get(login);
        Map<String, Object> s = a.funds(goods);
        List<Object> pos = new ArrayList<>();
        for (Account.Ticket p : a.pos.values()) {
            pos.add(a.posRow(p, goods.get(p.code)));
        }
        s.put("pos", pos);
        return s;
    }

    private void accept() {
        try {
            while (true) {
                Link l = new Link(this, socket.accept());
                synchronized (this) {
                    links.add(l);
                }
                l.start();
            }
        } catch (IOException e) {
            // the server socket was closed by stop()
        }
    }

    synchronized void drop(Link l) {
        links.remove(l);
        if (l.account != null && l.account.link == l) {
            l.account.link = null;
        }
    }

    /** Moves the prices, fills orders and stops (pushing 17|17|6004), and pushes 21|0|0 quotes. */
    private synchronized void tick() {
        long now = System.currentTimeMillis();
        List<Object> quotes = new ArrayList<>();
        for (Goods g : goods.values()) {
            if (!still) {
                g.walk(now, 0.3, rnd);
            }
            quotes.add(g.quote());
        }
        for (Account a : accounts.values()) {
            List<Object> r2 = new ArrayList<>(), r3 = new ArrayList<>();
            a.match(goods, r2, r3);
            if (a.link != null && !(r2.isEmpty() && r3.isEmpty())) {
                a.link.push(17, 17, 6004, wrap(Json.map("R2", r2, "R3", r3)));
            }
        }
        byte[] body = Json.write(quotes).getBytes(UTF_8);
        for (Link l : links) {
            if (l.subscribed) {
                l.push(21, 0, 0, body);
            }
        }
    }

    /** Answers a request frame under its own key; one it cannot serve gets reserved = 3. */
    synchronized void handle(Link l, int version, int flag, int sequence, int type, int code, byte[] body) {
        int reserved = 0;
        byte[] reply;
        try {
            if (failing > 0) {
                failing--;
                throw new IllegalStateException("server busy");
            }
            reply = serve(l, version + "|" + type + "|" + code, body);
        } catch (RuntimeException e) {
            reserved = 3;
            reply = wrap(Json.map("RetMsg", e.toString()));
        }
        l.send(version, flag, sequence, type, code, reserved, reply);
    }

    private static byte[] wrap(Map<String, Object> root) {
        return Json.write(Json.map("MiTRRoot", Json.map("Root", root))).getBytes(UTF_8);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> root(Object body) {
        return (Map<String, Object>) ((Map<String, Object>) ((Map<String, Object>) body).get("MiTRRoot")).get("Root");
    }

    @SuppressWarnings("unchecked")
    private byte[] serve(Link l, String key, byte[] body) {
        if (key.equals("1|0|0")) {
            return Long.toHexString(rnd.nextLong()).getBytes(UTF_8);
        }
        Object req = Json.parse(new String(body, UTF_8));
        if (key.equals("10|33|4")) {
            return wrap(login(l, root(req)));
        }
        Account a = l.account;
        if (a == null) {
            throw new IllegalStateException("not logged in");
        }
        List<Object> rows = new ArrayList<>();
        switch (key) {
            case "24|0|0":
            case "25|0|0":
                l.subscribed = key.startsWith("24");
                return Json.write(Json.map("RetCode", 1)).getBytes(UTF_8);
            case "10|33|2":
                a.link = null;
                l.account = null;
                l.subscribed = false;
                return wrap(Json.map("RetCode", 1));
            case "10|34|3001":
                Map<String, Object> f = Json.map("Mid", a.login);
                f.putAll(a.funds(goods));
                rows.add(f);
                break;
            case "10|34|3006":
                rows = goodsRows(a);
                break;
            case "10|34|3003":
                for (Account.Ticket p : a.pos.values()) {
                    rows.add(a.posRow(p, goods.get(p.code)));
                }
                break;
            case "10|34|3004":
                for (Account.Ticket o : a.orders.values()) {
                    rows.add(a.orderRow(o, goods.get(o.code)));
                }
                break;
            case "10|34|3005":
                rows.addAll(a.closed);
                break;
            case "10|34|3008":
                rows.addAll((List<Object>) data.get("notices"));
                break;
            case "10|34|3038":
                for (Map.Entry<String, Object> e : ((Map<String, Object>) data.get("rules")).entrySet()) {
                    rows.add(Json.map("ctrlID", e.getKey(), "ctrlVal", e.getValue()));
                }
                return wrap(Json.map("Record", rows));
            case "10|32|101":
            case "10|25|101":
                return wrap(timedOut ? Json.map("RetCode", -76) : trade(a, root(req), key.equals("10|25|101")));
            default:
                throw new IllegalArgumentException("unknown function " + key);
        }
        return wrap(Json.map("R", rows));
    }

    private List<Object> goodsRows(Account a) {
        List<Object> rows = new ArrayList<>();
        for (Goods g : goods.values()) {
            rows.add(g.row(Json.str(traders.get(a.trader), "exchange")));
        }
        return rows;
    }

    /** Test hook: pushes the current goods rows (17|17|6003) to every logged-in connection. */
    public synchronized void pushGoods() {
        for (Link l : links) {
            if (l.account != null) {
                l.push(17, 17, 6003, wrap(Json.map("R", goodsRows(l.account))));
            }
        }
    }

    private Map<String, Object> login(Link l, Map<String, Object> r) {
        Account a = accounts.get(Json.str(r, "LoginId"));
        if (a == null || !a.pwd.equals(Json.str(r, "Pwd"))) {
            return Json.map("RetCode", -1);
        }
        if (a.link != null && a.link != l) {
            a.link.push(4, 0, 1, wrap(Json.map("RetMsg", "您的账号已在别处登录")));
            a.link.account = null;
            a.link.subscribed = false;
        }
        if (l.account != null) {
            l.account.link = null;
        }
        a.link = l;
        l.account = a;
        l.clientId = nextClientId++;
        l.clientIdAuth = rnd.nextInt(Integer.MAX_VALUE);
        return Json.map("RetCode", 1, "SessionInfo", Long.toHexString(rnd.nextLong()),
                "SessionUid", String.valueOf(l.clientId), "Uid", a.login, "CustomerName", a.name);
    }

    private Map<String, Object> trade(Account a, Map<String, Object> r, boolean limit) {
        List<Object> r1 = new ArrayList<>(), r2 = new ArrayList<>(), r3 = new ArrayList<>();
        String flag = Json.str(r, "TradeFlag");
        Map<String, Object> out = Json.map("RetCode",
                limit ? a.limit(goods, r, flag, r1) : a.market(goods, r, flag, r2, r3));
        out.putAll(a.funds(goods));
        out.putAll(Json.map("R1", r1, "R2", r2, "R3", r3, "TradeFlag", flag));
        return out;
    }
}
