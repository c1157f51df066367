package com.melvovex.smaetrader.mobile_core.packages;

/**
 * 连接状态：current 在收到密钥应答(1|0|0)后由 ConnectionManager 设置，MuchService 发起新连接时清空；
 * secretKey 为密钥文本。
 */
public class ConnectionState {
    /**
     * Both fields are static, so every component in the process sees the same state.
     */
    public static ConnectionState current;
    public static String secretKey;
}
