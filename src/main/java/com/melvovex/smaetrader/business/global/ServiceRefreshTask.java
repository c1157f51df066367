/*
 * Runnable that, when run, has the MuchService it was built with connect again.
 */
package com.melvovex.smaetrader.business.global;

class ServiceRefreshTask implements Runnable {
    final MuchService service;

    ServiceRefreshTask(MuchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.connect();
    }
}
