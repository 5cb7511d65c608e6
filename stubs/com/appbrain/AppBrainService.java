// A stand-in for the AppBrain SDK's background service (com.appbrain.AppBrainService), which can't
// be had. BannerController.scheduleService starts it with the extras b1 and b2; there is no ad
// server for it to talk to, so it stops itself at once.
package com.appbrain;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppBrainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
