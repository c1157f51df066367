/*
 * Holds the user's preferences in memory with their defaults, read and written field by field
 * through plain accessors; nothing here checks ranges, so a defaultDeadline outside 1 to 3 or a
 * negative spread is kept as given.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 用户设置，由 GlobalApplication 读写 SharedPreferences
 */
public class AppSettings {

    // 涨为绿色
    private boolean upColorGreen;
    // 限价单默认有效期：1 当日 2 本周 3 永久
    private int defaultDeadline = 1;
    /**
     * On by default, as are jcsl, tradeConfirm and showStatement; upColorGreen and lockScreen
     * start false.
     */
    private boolean chartAutoRefresh = true;
    // 屏幕常亮
    private boolean lockScreen;
    private boolean jcsl = true;
    // 交易确认
    private boolean tradeConfirm = true;
    // 点差
    private float spread = 10000.0f;
    // 隐藏商品代码，以逗号分隔
    private String hiddenGoods = "";
    /**
     * Starts empty rather than null, so callers can compare or store it without a null check.
     */
    private String userName = "";
    // 是否仍要显示声明
    private boolean showStatement = true;

    public boolean isUpColorGreen() { return upColorGreen; }
    public void setUpColorGreen(boolean upColorGreen) { this.upColorGreen = upColorGreen; }
    public int getDefaultDeadline() { return defaultDeadline; }
    public void setDefaultDeadline(int defaultDeadline) { this.defaultDeadline = defaultDeadline; }
    public boolean isChartAutoRefresh() { return chartAutoRefresh; }
    public void setChartAutoRefresh(boolean chartAutoRefresh) { this.chartAutoRefresh = chartAutoRefresh; }
    public boolean isLockScreen() { return lockScreen; }
    public void setLockScreen(boolean lockScreen) { this.lockScreen = lockScreen; }
    public boolean isJcsl() { return jcsl; }
    public void setJcsl(boolean jcsl) { this.jcsl = jcsl; }
    public boolean isTradeConfirm() { return tradeConfirm; }
    public void setTradeConfirm(boolean tradeConfirm) { this.tradeConfirm = tradeConfirm; }
    public float getSpread() { return spread; }
    public void setSpread(float spread) { this.spread = spread; }
    /**
     * The string is stored whole, with no splitting, trimming or removal of duplicate codes; the
     * empty default lists no codes.
     */
    public String getHiddenGoods() { return hiddenGoods; }
    public void setHiddenGoods(String hiddenGoods) { this.hiddenGoods = hiddenGoods; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public boolean isShowStatement() { return showStatement; }
    public void setShowStatement(boolean showStatement) { this.showStatement = showStatement; }
}
