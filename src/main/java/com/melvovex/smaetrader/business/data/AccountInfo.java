package com.melvovex.smaetrader.business.data;

/**
 * 交易商资料：经销商服务 getDealerInfo 的回应（Gson 按字段名读取），保存在本地数据库
 */
public class AccountInfo {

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
    public void setId(int id) { this.id = id; }
    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }
    public String getCompanyName() { return companyName; }
    public void setCompanyName(String companyName) { this.companyName = companyName; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public String getHost() { return host; }
    public void setHost(String host) { this.host = host; }
    public int getPort() { return port; }
    public void setPort(int port) { this.port = port; }
    public String getUserType() { return userType; }
    public void setUserType(String userType) { this.userType = userType; }
    public String getUserPattern() { return userPattern; }
    public void setUserPattern(String userPattern) { this.userPattern = userPattern; }
    public String getExchange() { return exchange; }
    public void setExchange(String exchange) { this.exchange = exchange; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getNews() { return news; }
    public void setNews(String news) { this.news = news; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
