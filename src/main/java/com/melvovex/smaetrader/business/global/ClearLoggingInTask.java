package com.melvovex.smaetrader.business.global;

/**
 * Runnable that clears the receiver's fundsQuerySent flag, so a later funds query is sent again.
 */
class ClearLoggingInTask implements Runnable {
    final LoginReceiver receiver;

    ClearLoggingInTask(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.fundsQuerySent = false;
    }
}
