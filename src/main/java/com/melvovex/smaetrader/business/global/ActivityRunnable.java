/*
 * A Runnable that, when run, calls checkNetwork on the BaseActivity it holds.
 */
package com.melvovex.smaetrader.business.global;

class ActivityRunnable implements Runnable {
	
	final BaseActivity activity;
	
	ActivityRunnable(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.checkNetwork();
	}
}
