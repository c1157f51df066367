// Stand-in (replaces the dealer's account books): one user of the stand-in trade server with its
// funds, positions, limit orders and closed trades, and the trade rules that change them.
// Return codes: 1 done, -1 wrong login id or password, -2 funds not enough, -3 no such position or
// order, -4 quantity or price not allowed, -5 no such goods.
package stubs;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

final class Account {
    private static final AtomicLong NEXT_NO = new AtomicLong(100000);

    final String login, pwd, name, trader;
    double balance;
    final Map<String, Ticket> pos = new LinkedHashMap<>(), orders = new LinkedHashMap<>();
    final List<Object> closed = new ArrayList<>();
    Link link;

    /** A position, or a limit order while it is in orders (its margin is then frozen). */
    static final class Ticket {
        String no, code, dir, time, deadline = "", slNo = "", tpNo = "";
        double qty, price, margin, sl, tp;
    }

    Account(Map<String, Object> m) {
        login = Json.str(m, "login");
        pwd = Json.str(m, "pwd");
        name = Json.str(m, "name");
        trader = Json.str(m, "trader");
        balance = Json.num(m, "funds");
    }

    static BigDecimal money(double v) {
        return BigDecimal.valueOf(v).setScale(2, RoundingMode.HALF_UP);
    }

    static BigDecimal qty(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros();
    }

    /** "1"/"b" buy, "2"/"s" sell. */
    static String dir(String s) {
        if (s.equals("1") || s.equalsIgnoreCase("b")) {
            return "b";
        }
        if (s.equals("2") || s.equalsIgnoreCase("s")) {
            return "s";
        }
        throw new IllegalArgumentException("BuyOrSell " + s);
    }

    private static String other(String d) {
        return d.equals("b") ? "s" : "b";
    }

    private static int sign(String d) {
        return d.equals("b") ? 1 : -1;
    }

    private static double sum(Map<String, Ticket> m) {
        double s = 0;
        for (Ticket t : m.values()) {
            s += t.margin;
        }
        return s;
    }

    double remain() {
        return balance - sum(pos) - sum(orders);
    }

    /** The five account values of the 3001 reply and of every trade reply. */
    Map<String, Object> funds(Map<String, Goods> gs) {
        double value = 0;
        for (Ticket p : pos.values()) {
            Goods g = gs.get(p.code);
            value += p.qty * g.agreeUnit * g.closePrice(p.dir);
        }
        return Json.map("EngrossMargin", money(sum(pos)), "FreezeMargin", money(sum(orders)),
                "LockMargin", money(0), "RemainMargin", money(remain()), "MarketValve", money(value));
    }

    Map<String, Object> posRow(Ticket p, Goods g) {
        return Json.map("GoodsCode", p.code, "BuyOrSell", p.dir, "HolderPrice", g.scaled(p.price),
                "OrderPrice", g.scaled(p.price), "Qty", qty(p.qty), "OpenTradeNo", p.no, "OpenDate", p.time,
                "SLOrder", p.slNo, "TPOrder", p.tpNo, "SLPrice", g.scaled(p.sl), "TPPrice", g.scaled(p.tp),
                "SLDeadLine", p.slNo.isEmpty() ? "" : p.deadline, "TPDeadLine", p.tpNo.isEmpty() ? "" : p.deadline);
    }

    Map<String, Object> orderRow(Ticket o, Goods g) {
        return Json.map("GoodsCode", o.code, "Qty", qty(o.qty), "OrderPrice", g.scaled(o.price),
                "OrderTime", o.time, "DeadLine", o.deadline, "TradeNo", o.no, "SLPrice", g.scaled(o.sl),
                "TPPrice", g.scaled(o.tp), "FreezeMargin", money(o.margin), "BuyOrSell", o.dir);
    }

    private static Map<String, Object> stopRow(Ticket p, Goods g, String no, double sl, double tp) {
        return Json.map("DeadLine", p.deadline, "GoodsCode", p.code, "TradeNo", no, "SLPrice", g.scaled(sl),
                "TPPrice", g.scaled(tp), "RelationNo", p.no);
    }

    private static Ticket ticket(Goods g, String d, double qty, double price) {
        Ticket t = new Ticket();
        t.no = String.valueOf(NEXT_NO.incrementAndGet());
        t.code = g.code;
        t.dir = d;
        t.qty = qty;
        t.price = price;
        t.margin = g.margin(price, qty);
        t.time = Goods.time(System.currentTimeMillis());
        return t;
    }

    private static int check(Goods g, double qty, double free, double price) {
        if (qty < g.minQty || qty > g.maxQty || price <= 0) {
            return -4;
        }
        return g.margin(price, qty) > free + 1e-6 ? -2 : 1;
    }

    /** Profit less charge of closing q of p at the current price. */
    private static double gain(Goods g, Ticket p, double q, double price) {
        return ((price - p.price) * sign(p.dir) - price * g.chargeRate) * q * g.agreeUnit;
    }

    private int open(Goods g, String d, double qty, List<Object> r2) {
        double price = g.openPrice(d);
        int rc = check(g, qty, remain(), price);
        if (rc == 1) {
            Ticket p = ticket(g, d, qty, price);
            pos.put(p.no, p);
            r2.add(posRow(p, g));
        }
        return rc;
    }

    /** Closes q of p at price; a part left open stays a position under a new number (an R2 row). */
    private void close(Goods g, Ticket p, double q, double price, List<Object> r2, List<Object> r3) {
        double pl = (price - p.price) * sign(p.dir) * q * g.agreeUnit, fee = price * q * g.agreeUnit * g.chargeRate;
        balance += pl - fee;
        Map<String, Object> row = Json.map("GoodsCode", p.code, "OpenTradeNo", p.no,
                "CloseTradeNo", String.valueOf(NEXT_NO.incrementAndGet()), "Qty", qty(q),
                "CloseDate", Goods.time(System.currentTimeMillis()), "TradePL", money(pl),
                "Charge", money(fee), "HolderPrice", g.scaled(p.price), "ClosePrice", g.scaled(price),
                "BuyOrSell", p.dir);
        closed.add(row);
        r3.add(row);
        pos.remove(p.no);
        if (p.qty - q > 1e-9) {
            p.margin *= (p.qty - q) / p.qty;
            p.qty -= q;
            p.no = String.valueOf(NEXT_NO.incrementAndGet());
            pos.put(p.no, p);
            r2.add(posRow(p, g));
        }
    }

    /**
     * 10|32|101. TradeFlag F/I close the position ContractNo, G/J the positions of GoodsCode that
     * BuyOrSell (the closing direction) closes, oldest first; I/J then open MixOpenQty the other
     * way. Any other flag opens Qty of GoodsCode in direction BuyOrSell at the market price.
     */
    int market(Map<String, Goods> gs, Map<String, Object> r, String flag, List<Object> r2, List<Object> r3) {
        double qty = Json.num(r, "Qty");
        if (!flag.matches("[FGIJ]")) {
            Goods g = gs.get(Json.str(r, "GoodsCode"));
            return g == null ? -5 : open(g, dir(Json.str(r, "BuyOrSell")), qty, r2);
        }
        List<Ticket> ps = new ArrayList<>();
        if (flag.equals("F") || flag.equals("I")) {
            Ticket p = pos.get(Json.str(r, "ContractNo"));
            if (p != null) {
                ps.add(p);
            }
        } else {
            String code = Json.str(r, "GoodsCode"), d = other(dir(Json.str(r, "BuyOrSell")));
            for (Ticket p : pos.values()) {
                if (p.code.equals(code) && p.dir.equals(d)) {
                    ps.add(p);
                }
            }
        }
        if (ps.isEmpty()) {
            return -3;
        }
        Goods g = gs.get(ps.get(0).code);
        String reverse = other(ps.get(0).dir);
        double left = qty, free = remain(), mix = flag.matches("[IJ]") ? Json.num(r, "MixOpenQty") : 0;
        for (Ticket p : ps) {
            double q = Math.min(left, p.qty);
            free += p.margin * q / p.qty + gain(g, p, q, g.closePrice(p.dir));
            left -= q;
        }
        if (qty <= 0 || left > 1e-9) {
            return -4;
        }
        int rc = mix > 0 ? check(g, mix, free, g.openPrice(reverse)) : 1;
        if (rc != 1) {
            return rc;
        }
        left = qty;
        for (Ticket p : ps) {
            double q = Math.min(left, p.qty);
            if (q > 1e-9) {
                close(g, p, q, g.closePrice(p.dir), r2, r3);
            }
            left -= q;
        }
        return mix > 0 ? open(g, reverse, mix, r2) : 1;
    }

    /**
     * 10|25|101. TradeFlag 5-8: a limit order to open Qty of GoodsCode at ExPrice (with SLPrice,
     * TPPrice when not 0); A/9/E: set the stop-loss and/or take-profit of position ContractNo;
     * L/M: cancel the stop-loss/take-profit order ContractNo of position RelationTradeNo.
     */
    int limit(Map<String, Goods> gs, Map<String, Object> r, String flag, List<Object> r1) {
        double sl = Json.num(r, "SLPrice"), tp = Json.num(r, "TPPrice");
        if (flag.matches("[5-8]")) {
            Goods g = gs.get(Json.str(r, "GoodsCode"));
            if (g == null) {
                return -5;
            }
            double price = Json.num(r, "ExPrice"), qty = Json.num(r, "Qty");
            int rc = check(g, qty, remain(), price);
            if (rc == 1) {
                Ticket o = ticket(g, dir(Json.str(r, "BuyOrSell")), qty, price);
                o.sl = sl;
                o.tp = tp;
                o.deadline = Json.str(r, "Deadline");
                orders.put(o.no, o);
                r1.add(orderRow(o, g));
            }
            return rc;
        }
        if (!flag.matches("[9AELM]")) {
            throw new IllegalArgumentException("TradeFlag " + flag);
        }
        boolean cancel = flag.matches("[LM]");
        Ticket p = pos.get(Json.str(r, cancel ? "RelationTradeNo" : "ContractNo"));
        if (p == null) {
            return -3;
        }
        Goods g = gs.get(p.code);
        if (cancel) {
            boolean isSl = flag.equals("L");
            String no = Json.str(r, "ContractNo");
            if (!no.equals(isSl ? p.slNo : p.tpNo)) {
                return -3;
            }
            r1.add(stopRow(p, g, no, isSl ? p.sl : 0, isSl ? 0 : p.tp));
            if (isSl) {
                p.slNo = "";
                p.sl = 0;
            } else {
                p.tpNo = "";
                p.tp = 0;
            }
            if (p.slNo.isEmpty() && p.tpNo.isEmpty()) {
                p.deadline = "";
            }
            return 1;
        }
        // a stop-loss must lie on the losing side of the current closing price, a take-profit on the winning side
        double now = g.closePrice(p.dir);
        int s = sign(p.dir);
        if (sl <= 0 && tp <= 0 || sl > 0 && (sl - now) * s >= 0 || tp > 0 && (tp - now) * s <= 0) {
            return -4;
        }
        p.deadline = Json.str(r, "Deadline");
        if (sl > 0) {
            p.slNo = p.slNo.isEmpty() ? String.valueOf(NEXT_NO.incrementAndGet()) : p.slNo;
            p.sl = sl;
            r1.add(stopRow(p, g, p.slNo, sl, 0));
        }
        if (tp > 0) {
            p.tpNo = p.tpNo.isEmpty() ? String.valueOf(NEXT_NO.incrementAndGet()) : p.tpNo;
            p.tp = tp;
            r1.add(stopRow(p, g, p.tpNo, 0, tp));
        }
        return 1;
    }

    /**
     * After a price move: fills the limit orders the price has reached (the position keeps the
     * order's number) and closes the positions whose stop-loss or take-profit it has crossed.
     */
    void match(Map<String, Goods> gs, List<Object> r2, List<Object> r3) {
        for (Ticket o : new ArrayList<>(orders.values())) {
            Goods g = gs.get(o.code);
            if ((g.openPrice(o.dir) - o.price) * sign(o.dir) <= 0) {
                orders.remove(o.no);
                o.time = Goods.time(System.currentTimeMillis());
                o.slNo = o.sl > 0 ? String.valueOf(NEXT_NO.incrementAndGet()) : "";
                o.tpNo = o.tp > 0 ? String.valueOf(NEXT_NO.incrementAndGet()) : "";
                pos.put(o.no, o);
                r2.add(posRow(o, g));
            }
        }
        for (Ticket p : new ArrayList<>(pos.values())) {
            Goods g = gs.get(p.code);
            double now = g.closePrice(p.dir);
            if (p.sl > 0 && (now - p.sl) * sign(p.dir) <= 0 || p.tp > 0 && (now - p.tp) * sign(p.dir) >= 0) {
                close(g, p, p.qty, now, r2, r3);
            }
        }
    }
}
