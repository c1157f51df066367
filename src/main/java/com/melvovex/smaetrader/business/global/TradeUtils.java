/*
 * Static helpers shared by trade code. Two synchronized counters hand out the next header sequence
 * and the next body serial number. The other methods turn return codes, direction flags, numbers
 * and trade numbers into display text, or read text resources. Number formats come from a "0"
 * pattern with a fixed count of decimal zeros, and getPriceFormat takes that count from a quote
 * string.
 */
package com.melvovex.smaetrader.business.global;

import android.content.Context;

import com.melvovex.smaetrader.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * 交易相关的公共方法：报文序号、流水号、错误信息、方向文字、数字格式
 */
public class TradeUtils {

    // 报文头序号
    private static short sequence = 0;

    // 报文体流水号，从启动时刻的毫秒数递增，重启后也不重复
    private static long serialNumber = System.currentTimeMillis();

    /**
     * 下一个报文头序号
     */
    public static synchronized short getSequence() {
        // Pre-increment makes the first value 1; being a short, the value after 32767 is -32768.
        return ++sequence;
    }

    /**
     * 下一个报文体流水号 SerialNumber
     */
    public static synchronized String getSerialNumber() {
        // The first value is the launch-time milliseconds plus 1; synchronized keeps concurrent
        // callers from getting the same number.
        return String.valueOf(++serialNumber);
    }

    /**
     * 交易服务器返回码的文字；-7、-8、-76 使会话结束
     */
    public static String getErrorMessage(int retCode) {
        // Only these three codes have their own text; any other code, e.g. -3, gives the generic
        // text with the number, "操作失败（错误码：-3）".
        switch (retCode) {
            case -7:
                return "会话已失效，请重新登录";
            case -8:
                return "账号已在别处登录，请重新登录";
            case -76:
                return "登录已超时，请重新登录";
            default:
                return String.format("操作失败（错误码：%d）", retCode);
        }
    }

    /**
     * 买卖方向的文字："b"/"1" 买入，"s"/"2" 卖出
     */
    public static String getDirectionText(String direction) {
        // The letter flags match in either case ("B" or "b"), while the digit flags must match
        // exactly; null matches nothing.
        if ("b".equalsIgnoreCase(direction) || "1".equals(direction)) {
            return "买入";
        }
        if ("s".equalsIgnoreCase(direction) || "2".equals(direction)) {
            return "卖出";
        }
        // Any other value, including null, is returned unchanged.
        return direction;
    }

    /**
     * 金额格式：两位小数
     */
    public static NumberFormat getMoneyFormat() {
        return getNumberFormat(2);
    }

    /**
     * 固定小数位数的格式
     */
    public static NumberFormat getNumberFormat(int digits) {
        // For example, digits 3 builds "0.000"; digits 0 or negative builds "0", which shows no
        // decimals.
        StringBuilder pattern = new StringBuilder("0");
        if (digits > 0) {
            pattern.append('.');
            for (int i = 0; i < digits; i++) {
                pattern.append('0');
            }
        }
        return new DecimalFormat(pattern.toString());
    }

    /**
     * 与报价文字小数位数相同的格式，如 "3125.50" 用两位小数
     */
    public static NumberFormat getPriceFormat(String quote) {
        int point = quote == null ? -1 : quote.indexOf('.');
        // For "3125.50" the dot is at index 4 and the length is 7, so 7 - 4 - 1 = 2 decimals; null
        // or a quote without a dot gives 0, and "12." also gives 0.
        return getNumberFormat(point < 0 ? 0 : quote.length() - point - 1);
    }

    /**
     * 单号按四位一组显示
     */
    public static String formatTradeNo(String tradeNo) {
        // The lookahead only adds a space when another digit follows, so "1234567890" becomes
        // "1234 5678 90" and "12345678" becomes "1234 5678" with no trailing space.
        return tradeNo.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    /**
     * 免责声明
     */
    public static String getStatement(Context context) {
        return context.getString(R.string.statement_text);
    }

    /**
     * 读取 res/raw 下的文本（UTF-8）
     */
    public static String readRawText(Context context, int rawId) {
        InputStream in = context.getResources().openRawResource(rawId);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            // Copies the stream in 4096-byte chunks until read returns -1, holding all bytes in
            // memory.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // Decoding happens once, after every byte is collected, so a multi-byte UTF-8
            // character split across two reads is still decoded whole.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            // On a read error the caller gets an empty string instead of an exception.
            return "";
        }
    }
}
