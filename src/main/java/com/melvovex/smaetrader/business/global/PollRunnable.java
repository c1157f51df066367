/*
 * Runnable that, each time it runs, asks the receiver to request the previous-day quotes once.
 */
package com.melvovex.smaetrader.business.global;

/**
 * 行情轮询：到时拉取一次昨日行情
 */
class PollRunnable implements Runnable {
    final LoginReceiver receiver;

    PollRunnable(LoginReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.requestLastDayQuotes();
    }
}
