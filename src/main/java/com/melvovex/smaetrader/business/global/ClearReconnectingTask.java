package com.melvovex.smaetrader.business.global;

/**
 * Runnable that clears the receiver's goodsQuerySent flag, so a later goods query is sent again.
 */
class ClearReconnectingTask implements Runnable {
    final LoginReceiver receiver;

    ClearReconnectingTask(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.goodsQuerySent = false;
    }
}
