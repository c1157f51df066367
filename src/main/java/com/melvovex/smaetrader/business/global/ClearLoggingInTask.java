package com.melvovex.smaetrader.business.global;

/**
 * Runnable that clears the receiver's loggingIn flag, letting a later login attempt start again.
 */
class ClearLoggingInTask implements Runnable {
    final LoginReceiver receiver;

    ClearLoggingInTask(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.loggingIn = false;
    }
}
