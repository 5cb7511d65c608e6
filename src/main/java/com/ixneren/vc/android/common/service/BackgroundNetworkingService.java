/*
 * Creates its catalog downloader and upload handler once in onCreate and stops them in onDestroy.
 * Bound components receive a binder that wraps this instance and reach both helpers through the
 * getters. Start commands only log and return START_STICKY, which lets the system restart the
 * service after killing it, while the downloads themselves are driven by the downloader's own
 * timer.
 */
package com.ixneren.vc.android.common.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixneren.common.android.Logger;

/**
 * Background service that hosts the catalog downloader and the video upload handler.
 */
public class BackgroundNetworkingService extends Service{

    private final IBinder binder = new ServiceBinder(this);

    private CatalogDownloader catalogDownloader;

    private VideoUploadHandler videoUploader;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info(TAG, "startService() called.");
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "Creating BackgroundNetworkingService service.");
        // Creating the downloader also schedules its first download after 5 seconds, then one
        // every 12 hours.
        catalogDownloader = new CatalogDownloader(this);
        videoUploader = new VideoUploadHandler(this);
    }

    @Override
    public void onDestroy() {
        Logger.info(TAG, "destroyService called.");
        // Cancelling the timer means no later periodic or retry download is run for this instance.
        catalogDownloader.stopTimer();
        videoUploader.stop();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "Service bounded by a component.");
        return binder;
    }

    public CatalogDownloader getCatalogDownloader()
    {
        return catalogDownloader;
    }

    public VideoUploadHandler getVideoUploader()
    {
        return videoUploader;
    }

    private static final String TAG = "_VC_BackgroundNetworkingService";

}
