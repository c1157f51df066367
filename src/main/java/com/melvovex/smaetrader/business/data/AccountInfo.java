/*
 * Holds one dealer's profile as read from the dealer service; it has only getters, so every value
 * arrives through deserialization and a field keeps its Java default when its key is missing.
 */
package com.melvovex.smaetrader.business.data;

/**
 * 交易商资料：经销商服务 getDealerInfo 的回应（Gson 按字段名读取），保存在本地数据库
 */
public class AccountInfo {

    /**
     * Renaming any field here breaks its match with the response key, because Gson binds by field
     * name; missing numbers such as id and port stay 0.
     */
    private int id;
    private String cid;
    private String companyName;
    private String displayName;
    private String host;
    private int port;
    // "new" 新账户 / "old" 老账户
    private String userType;
    // 登录名的正则
    private String userPattern;
    private String exchange;
    private String channel;
    private String title;
    private String news;
    // 交易商图片地址
    private String url;

    public int getId() { return id; }
    public String getCid() { return cid; }
    public String getCompanyName() { return companyName; }
    public String getDisplayName() { return displayName; }
    public String getHost() { return host; }
    public int getPort() { return port; }
    public String getUserType() { return userType; }
    public String getUserPattern() { return userPattern; }
    public String getExchange() { return exchange; }
    public String getChannel() { return channel; }
    public String getTitle() { return title; }
    public String getNews() { return news; }
    public String getUrl() { return url; }
}
