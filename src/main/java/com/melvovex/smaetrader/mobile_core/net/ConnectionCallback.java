package com.melvovex.smaetrader.mobile_core.net;

/**
 * 连接结果回调，在主线程调用
 */
public interface ConnectionCallback {
    /** 连接成功：远程地址与端口，本地地址与端口 */
    void onConnected(String remoteIp, int remotePort, String ip, int port);

    /** 连接失败，或已建立的连接断开 */
    void onConnectFailed();
}
