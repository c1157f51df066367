/*
 * Pairs a ready-made price string with a color value, both fixed at construction and exposed
 * read-only.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 价格文字及其显示颜色
 */
public class PriceInfo {

    private final String price;
    private final int color;

    public PriceInfo(String price, int color) {
        this.price = price;
        this.color = color;
    }

    public String getPrice() { return price; }
    public int getColor() { return color; }
}
