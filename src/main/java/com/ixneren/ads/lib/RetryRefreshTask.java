package com.ixneren.ads.lib;

import java.util.TimerTask;

/*package*/ class RetryRefreshTask extends TimerTask {

	final AdsRefreshTask refreshTask;
	
	RetryRefreshTask(AdsRefreshTask refreshTask) {
		this.refreshTask = refreshTask;
	}

	@Override
	public void run() {
		// A new task is made because an AsyncTask instance can be executed only once.
		new AdsRefreshTask(refreshTask.owner).execute();
	}

}
