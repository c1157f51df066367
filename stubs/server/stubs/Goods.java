// Stand-in (replaces the dealer's quote source): one goods of the stand-in trade server, whose
// price moves by itself in a small random walk, and the tick history the chart services read.
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Goods {
    static final long MINUTE = 60_000L, DAY = 86_400_000L, ZONE = 8 * 3_600_000L;
    private static final DateTimeFormatter TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.ofHours(8));

    final String code, name;
    final int decimals, spread, limitSub, stopSub;
    final double unit, base, vol, agreeUnit, marginRate, chargeRate, minQty, maxQty;
    double price, open, high, low, preClose;
    private long day = -1, last;
    long[] times = new long[1 << 16];
    double[] prices = new double[1 << 16];
    int n;

    Goods(Map<String, Object> m) {
        code = Json.str(m, "code");
        name = Json.str(m, "name");
        BigDecimal u = new BigDecimal(Json.str(m, "minUnit"));
        decimals = u.scale();
        unit = u.doubleValue();
        spread = (int) Json.num(m, "spread");
        limitSub = (int) Json.num(m, "limitPtSub");
        stopSub = (int) Json.num(m, "stopPtSub");
        base = Json.num(m, "price");
        vol = Json.num(m, "vol");
        agreeUnit = Json.num(m, "agreeUnit");
        marginRate = Json.num(m, "margin");
        chargeRate = Json.num(m, "charge");
        minQty = Json.num(m, "minQty");
        maxQty = Json.num(m, "maxQty");
        price = preClose = base;
    }

    static String time(long t) {
        return TIME.format(Instant.ofEpochMilli(t));
    }

    BigDecimal scaled(double v) {
        return BigDecimal.valueOf(v).setScale(decimals, RoundingMode.HALF_UP);
    }

    double bid() {
        return price - spread * unit;
    }

    double ask() {
        return price + spread * unit;
    }

    /** The price a trade in direction d ("b"/"s") opens at, and the one a position of d closes at. */
    double openPrice(String d) {
        return d.equals("b") ? ask() : bid();
    }

    double closePrice(String d) {
        return d.equals("b") ? bid() : ask();
    }

    double margin(double atPrice, double qty) {
        return atPrice * qty * agreeUnit * marginRate;
    }

    /** One step of the walk at time t (scale 1 for a minute of the seeded history), kept near the base price. */
    void walk(long t, double scale, Random r) {
        double p = price + unit * r.nextGaussian() * vol * scale + (base - price) * 0.002 * scale;
        p = Math.max(unit, Math.round(p / unit) * unit);
        long d = (t + ZONE) / DAY;
        if (d != day) {
            if (day >= 0) {
                preClose = price;
            }
            day = d;
            open = high = low = p;
        }
        price = p;
        high = Math.max(high, p);
        low = Math.min(low, p);
        last = t;
        if (n == times.length) {
            times = Arrays.copyOf(times, n * 2);
            prices = Arrays.copyOf(prices, n * 2);
        }
        times[n] = t;
        prices[n++] = p;
    }

    /** Up to top bars {start, open, high, low, close} of len ms (aligned in GMT+8), newest first. */
    List<double[]> bars(long len, int top) {
        List<double[]> out = new ArrayList<>();
        double[] b = null;
        for (int i = n - 1; i >= 0; i--) {
            double p = prices[i];
            long start = (times[i] + ZONE) / len * len - ZONE;
            if (b == null || b[0] != start) {
                if (out.size() == top) {
                    break;
                }
                b = new double[] {start, p, p, p, p};
                out.add(b);
            } else {
                b[1] = p;
                b[2] = Math.max(b[2], p);
                b[3] = Math.min(b[3], p);
            }
        }
        return out;
    }

    /** A row of the 3006 goods reply, with the keys LoginReceiver.loadGoodsList reads. */
    Map<String, Object> row(String exchange) {
        return Json.map("Rights", "1", "RightsValue", "1", "GoodsName", name, "GoodsCode", code,
                "ExchID", exchange, "FCode", "", "BCode", "", "MarketValve", BigDecimal.valueOf(marginRate),
                "HqCode", code, "IsTrade", "1", "OpenCloseStatus", 1, "QuoteType", 0, "PriceMode", 0,
                "Open", scaled(open), "High", scaled(high), "Low", scaled(low), "QuoteRate", 1,
                "PriceMove", limitSub * 20, "MinUnit", scaled(unit), "PreClose", scaled(preClose),
                "LastTime", time(last),
                "LimitPtSub", limitSub, "SellPtSub", spread, "BuyPtSub", spread, "SLPtSub", stopSub,
                "TPPtSub", stopSub, "AgreeUnit", (int) agreeUnit, "IncTradeQty", Account.qty(minQty),
                "MaxTradeQty", Account.qty(maxQty), "MinTradeQty", Account.qty(minQty),
                "Price", scaled(price), "Ask", scaled(ask()), "Bid", scaled(bid()));
    }

    /** An item of the 21|0|0 quote push. */
    Map<String, Object> quote() {
        return Json.map("GoodsCode", code, "Price", scaled(price), "Bid", scaled(bid()), "Ask", scaled(ask()),
                "High", scaled(high), "Low", scaled(low), "LastTime", time(last));
    }
}
