package com.ixneren.vc.android.common.sharing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.android.common.service.ServiceBinder;
import com.ixneren.vc.android.common.service.VideoUploadHandler;
import com.ixneren.vc.common.UploadRequest;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Connection to the upload service; queued upload requests are handed to it
 * once it is bound.
 */
class UploadServiceConnection implements ServiceConnection {
  
  final UploadActivityBase activity;
  /**
   * Wrapped with Collections.synchronizedList so each add and remove is atomic.
   */
  private List<UploadRequest> pendingUploads; // Synchronized list
  
  UploadServiceConnection(UploadActivityBase activity) {
    this.activity = activity;
    pendingUploads = Collections.synchronizedList(new LinkedList<UploadRequest>());
  }

  /**
   * Enqueues a task to be executed when the service is bound to the activity.
   * @param uploadRequest
   */
  public void enqueueUpload(UploadRequest uploadRequest) {
    pendingUploads.add(uploadRequest);
  }

  public void onServiceConnected(final ComponentName name,
    final IBinder binder) {
    // The binder must be a ServiceBinder; any other binder throws ClassCastException here.
    ServiceBinder serviceBinder = (ServiceBinder) binder;
    
    VideoUploadHandler videoUploader = 
               serviceBinder.getService().getVideoUploader();
    
    activity.serviceBound = true;
    Logger.log("_VC_UploadActivityBase",
      "Bound to BackfroundNetworkingService");
    // Drains every request queued before the bind. Requests queued after this loop are handled
    // only if onServiceConnected runs again.
    while(!pendingUploads.isEmpty()) {
    videoUploader
      .startUpload(pendingUploads.remove(0));
    // Marks the activity as finished once a request was handed over.
    activity.finished = true;
    }
  }

  public void onServiceDisconnected(final ComponentName name) {
    activity.serviceBound = false;
    Logger.log("_VC_UploadActivityBase",
      "UnBound from BackfroundNetworkingService");
  }
}
