// Stand-in for the dealer's HTTP services on port 8000: trader info and picture, trade proxy
// address, yesterday's quotes, chart history built from the stand-in server's own ticks, and news.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

final class DealerHttp implements HttpHandler {
    /** Bar lengths of GetHistoryCycle's cycle names and of the old accounts' GetHisQuote types. */
    private static final Map<String, Long> CYCLES = Map.of("Minute", Goods.MINUTE, "Minute5", 5 * Goods.MINUTE,
            "Minute30", 30 * Goods.MINUTE, "Minute240", 240 * Goods.MINUTE, "day", Goods.DAY,
            "1", Goods.MINUTE, "2", 5 * Goods.MINUTE, "3", 30 * Goods.MINUTE, "4", Goods.DAY);
    private final StubServer s;

    DealerHttp(StubServer s) {
        this.s = s;
    }

    @Override
    public void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        Map<String, String> q = new HashMap<>();
        String query = x.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String post = new String(x.getRequestBody().readAllBytes(), UTF_8);
            synchronized (s) {
                boolean logo = path.startsWith("/sma/logo/") && path.endsWith(".png");
                Map<String, Object> trader = s.traders.get(logo ? path.substring(10, path.length() - 4) : q.get("cid"));
                if (logo && trader != null) {
                    type = "image/png";
                    out = picture(trader);
                } else if (path.equals("/MobileService/GetProxyAddressByCIDAndType")
                        || path.equals("/SMAServer/ProxyAddressService.svc/GetProxyAddressByCID")) {
                    type = "text/plain; charset=utf-8";
                    out = trader == null ? null : (s.tradeHost + ":" + s.tradePort).getBytes(UTF_8);
                } else {
                    Object json = serve(path, q, post, trader);
                    out = json == null ? null : Json.write(json).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            out = null;
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            if (out != null) {
                o.write(out);
            }
        }
    }

    /** A small plain picture in the trader's own colour. */
    private static byte[] picture(Map<String, Object> trader) {
        BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
        int[] px = new int[120 * 80];
        Arrays.fill(px, Color.HSBtoRGB(Json.str(trader, "cid").hashCode() % 360 / 360f, 0.6f, 0.7f));
        img.setRGB(0, 0, 120, 80, px, 0, 120);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", b);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return b.toByteArray();
    }

    /** The goods whose code ends the symbol (exchange and goods code, each padded with spaces). */
    private Goods goods(String symbol) {
        String code = symbol.length() > 6 ? symbol.substring(symbol.length() - 6) : symbol;
        return s.goods.get(code.trim());
    }

    private static int top(Map<String, String> q, String key) {
        return Integer.parseInt(q.getOrDefault(key, "360"));
    }

    @SuppressWarnings("unchecked")
    private Object serve(String path, Map<String, String> q, String post, Map<String, Object> trader) {
        List<Object> rows = new ArrayList<>();
        switch (path) {
            case "/sma/getDealerInfo.asp":
                return trader;
            case "/MobileService/GetLastDayQuotes":
                for (Object item : (List<?>) Json.parse(post)) {
                    Goods g = s.goods.get(Json.str((Map<?, ?>) item, "GoodsCode"));
                    List<double[]> days = g == null ? List.of() : g.bars(Goods.DAY, 2);
                    if (days.size() == 2) {
                        double[] b = days.get(1);
                        rows.add(Json.map("GoodsCode", g.code, "Open", g.p(b[1]), "High", g.p(b[2]),
                                "Low", g.p(b[3]), "Close", g.p(b[4])));
                    }
                }
                return rows;
            case "/MobileService/GetHistoryTikPrice": {
                Goods g = goods(q.get("symbol"));
                for (int i = g.n - 1; i >= Math.max(0, g.n - top(q, "topN")); i--) {
                    rows.add(Json.map("atTime", Goods.time(g.times[i]), "price", g.p(g.prices[i])));
                }
                return rows;
            }
            case "/MobileService/GetHistoryCycle": {
                Goods g = goods(q.get("symbol"));
                for (double[] b : g.bars(CYCLES.get(q.get("cycle")), top(q, "topN"))) {
                    rows.add(Json.map("startTime", Goods.time((long) b[0]), "opened", g.p(b[1]),
                            "highest", g.p(b[2]), "lowest", g.p(b[3]), "closed", g.p(b[4])));
                }
                return rows;
            }
            case "/SMAServer/HisQuoteService.svc/GetHisQuote": {
                Goods g = s.goods.get(q.get("goodsCode"));
                for (double[] b : g.bars(CYCLES.get(q.get("type")), top(q, "dataLength"))) {
                    rows.add(Json.map("Open", g.p(b[1]), "High", g.p(b[2]), "Low", g.p(b[3]),
                            "Close", g.p(b[4]), "LastDateTime", Goods.time((long) b[0])));
                }
                return Json.map("GoodsQuotes", rows);
            }
            case "/MobileService/GetNewsGroup":
                return ((Map<String, Object>) s.data.get("news")).getOrDefault(q.get("channel"), rows);
            default:
                return null;
        }
    }
}
