package com.melvovex.smaetrader.business.global;

import com.melvovex.smaetrader.mobile_core.net.ConnectionCallback;
import com.melvovex.smaetrader.mobile_core.packages.ConnectionState;
import com.melvovex.smaetrader.mobile_core.utils.Logger;

/**
 * 连接回调
 */
class LoginConnectCallback implements ConnectionCallback {
    final MuchService service;

    LoginConnectCallback(MuchService service) {
        this.service = service;
    }

    /**
     * With no ConnectionState yet, the secret key is requested; with an existing state, login is restarted
     * over the new link.
     */
    @Override
    public void onConnected(String remoteIp, int remotePort, String ip, int port) {
        Logger.info("LoginService", String.format("连接成功,远程IP:%s,远程端口:%d", remoteIp, remotePort));
        service.loginReceiver.setIp(ip);
        service.loginReceiver.setPort(port);
        if (ConnectionState.current == null) {
            service.requestSecretKey();
        } else {
            service.loginReceiver.restartLogin();
        }
    }

    /**
     * A failed connect sets the login status to 0 before the connect error is reported.
     */
    @Override
    public void onConnectFailed() {
        Logger.info("LoginService", "网络连接失败!");
        GlobalApplication.getInstance().setLoginStatus(0);
        service.sendConnectError();
    }
}
