/*
 * Runnable whose run closes the current link by calling disconnect on the shared ConnectionManager
 * instance.
 */
package com.melvovex.smaetrader.business.global;

import com.melvovex.smaetrader.mobile_core.connection.ConnectionManager;

class StopConnectionTask implements Runnable {
    final MuchService service;

    StopConnectionTask(MuchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        ConnectionManager.getInstance().disconnect();
    }
}
