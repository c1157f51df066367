package com.melvovex.smaetrader.business.data.gson;

/**
 * res/raw/trader.json 中 traderInfo 的一项
 */
public class TraderJson {

    // 交易商代码 cid
    private String company;

    /**
     * Gson fills company by name, and there is no setter.
     */
    public String getCompany() {
        return company;
    }
}
