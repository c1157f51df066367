package com.melvovex.smaetrader.business.global;

/**
 * Runnable that clears the receiver's reconnecting flag so a later reconnect can be started.
 */
class ClearReconnectingTask implements Runnable {
    final LoginReceiver receiver;

    ClearReconnectingTask(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.reconnecting = false;
    }
}
