package com.ixneren.ads.lib;

import java.util.Timer;
import java.util.TimerTask;

/*package*/ class RetryRefreshTask extends TimerTask {

	final AdsRefreshTask refreshTask;
	private final Timer timer;
	
	RetryRefreshTask(AdsRefreshTask refreshTask, Timer timer) {
		this.refreshTask = refreshTask;
		this.timer = timer;
	}

	@Override
	public void run() {
		// A new task is made because an AsyncTask instance can be executed only once.
		new AdsRefreshTask(refreshTask.owner).execute();
		// The timer runs only this task, so its thread ends here.
		timer.cancel();
	}

}
