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
    private final StubServer server;

    DealerHttp(StubServer server) {
        this.server = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for (String kv : query == null ? new String[0] : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                params.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
        }
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            String post = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            synchronized (server) {
                boolean logo = path.startsWith("/sma/logo/") && path.endsWith(".png");
                Map<String, Object> trader =
                        server.traders.get(logo ? path.substring(10, path.length() - 4) : params.get("cid"));
                if (logo && trader != null) {
                    type = "image/png";
                    out = picture(trader);
                } else if (path.equals("/MobileService/GetProxyAddressByCIDAndType")
                        || path.equals("/SMAServer/ProxyAddressService.svc/GetProxyAddressByCID")) {
                    type = "text/plain; charset=utf-8";
                    out = trader == null ? null : (server.tradeHost + ":" + server.tradePort).getBytes(UTF_8);
                } else {
                    Object json = serve(path, params, post, trader);
                    out = json == null ? null : Json.write(json).getBytes(UTF_8);
                }
            }
        } catch (RuntimeException e) {
            out = null;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
        try (OutputStream o = exchange.getResponseBody()) {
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
        return server.goods.get(code.trim());
    }

    private static int top(Map<String, String> params, String key) {
        return Integer.parseInt(params.getOrDefault(key, "360"));
    }

    @SuppressWarnings("unchecked")
    private Object serve(String path, Map<String, String> params, String post, Map<String, Object> trader) {
        List<Object> rows = new ArrayList<>();
        switch (path) {
            case "/sma/getDealerInfo.asp":
                return trader;
            case "/MobileService/GetLastDayQuotes":
                for (Object item : (List<?>) Json.parse(post)) {
                    Goods g = server.goods.get(Json.str((Map<?, ?>) item, "GoodsCode"));
                    List<double[]> days = g == null ? List.of() : g.bars(Goods.DAY, 2);
                    if (days.size() == 2) {
                        double[] b = days.get(1);
                        rows.add(Json.map("GoodsCode", g.code, "Open", g.scaled(b[1]), "High", g.scaled(b[2]),
                                "Low", g.scaled(b[3]), "Close", g.scaled(b[4])));
                    }
                }
                return rows;
            case "/MobileService/GetHistoryTikPrice": {
                Goods g = goods(params.get("symbol"));
                for (int i = g.n - 1; i >= Math.max(0, g.n - top(params, "topN")); i--) {
                    rows.add(Json.map("atTime", Goods.time(g.times[i]), "price", g.scaled(g.prices[i])));
                }
                return rows;
            }
            case "/MobileService/GetHistoryCycle": {
                Goods g = goods(params.get("symbol"));
                for (double[] b : g.bars(CYCLES.get(params.get("cycle")), top(params, "topN"))) {
                    rows.add(Json.map("startTime", Goods.time((long) b[0]), "opened", g.scaled(b[1]),
                            "highest", g.scaled(b[2]), "lowest", g.scaled(b[3]), "closed", g.scaled(b[4])));
                }
                return rows;
            }
            case "/SMAServer/HisQuoteService.svc/GetHisQuote": {
                Goods g = server.goods.get(params.get("goodsCode"));
                for (double[] b : g.bars(CYCLES.get(params.get("type")), top(params, "dataLength"))) {
                    rows.add(Json.map("Open", g.scaled(b[1]), "High", g.scaled(b[2]), "Low", g.scaled(b[3]),
                            "Close", g.scaled(b[4]), "LastDateTime", Goods.time((long) b[0])));
                }
                return Json.map("GoodsQuotes", rows);
            }
            case "/MobileService/GetNewsGroup":
                return ((Map<String, Object>) server.data.get("news")).getOrDefault(params.get("channel"), rows);
            default:
                return null;
        }
    }
}
