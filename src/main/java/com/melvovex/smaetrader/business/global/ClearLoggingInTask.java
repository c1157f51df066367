package com.melvovex.smaetrader.business.global;

/**
 * Runnable that clears the receiver's heartbeatSent flag, so a later heartbeat is sent again.
 */
class ClearLoggingInTask implements Runnable {
    final LoginReceiver receiver;

    ClearLoggingInTask(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.heartbeatSent = false;
    }
}
