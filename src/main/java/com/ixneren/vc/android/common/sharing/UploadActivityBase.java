/*
 * Base activity that passes an upload request to a background service and closes once the request
 * is handed over. startUpload queues the request in an UploadServiceConnection, then starts and
 * binds the service. When the service connects, the connection forwards the queued requests and
 * sets finished and serviceBound. A progress dialog is shown from onStart until onStop, and
 * cancelling it finishes the activity.
 */
package com.ixneren.vc.android.common.sharing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.ixneren.common.android.Logger;
import com.ixneren.vc.common.UploadRequest;

public class UploadActivityBase extends Activity {
  
  /**
   * Saved in onSaveInstanceState, so a recreated activity whose upload was already handed over
   * finishes itself in onCreate.
   */
  boolean finished = false;
  boolean serviceBound;
  private UploadServiceConnection serviceConnection =
    new UploadServiceConnection(this); // A custom ServiceConnection
  
  protected String mediaId;
  protected ProgressDialog progressDialog;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // finish does not return, so the rest of onCreate still runs afterwards.
    if (savedInstanceState != null &&
    
    savedInstanceState.getBoolean("FINISHED")) {
      Logger.log("_VC_UploadActivityBase",
        "dieing as uploaded finished and now resuming.");
      finish();
    }
    
    // Android requires window features to be requested before any content is added, so this must
    // stay ahead of setting a content view.
    requestWindowFeature(Window.FEATURE_PROGRESS);
    
    
    // The launching intent must carry extras; "mid" names the media to upload.
    mediaId = getIntent().getExtras().getString("mid");
    
  }
  
  /**
   * Starting the service as well as binding it keeps it running after onDestroy unbinds.
   */
  private void bindUploadService() {
    // Start the upload service
    startService(new Intent(this, UploadResources.serviceClass));
    // Bind to it
    bindService(new Intent(this, UploadResources.serviceClass),
      serviceConnection, Context.BIND_AUTO_CREATE);
    
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putBoolean("FINISHED", finished);
  }
  
  @Override
  protected void onDestroy() {
    // Unbinds only after the connection has reported a bind, since serviceBound is set by
    // UploadServiceConnection.
    if (serviceBound) {
      unbindService(serviceConnection);
      serviceBound = false;
    }
    super.onDestroy();
  }
  
  @Override
  protected void onStart() {
    super.onStart();
    // Shown again on every start and dismissed in onStop.
    progressDialog =
      ProgressDialog.show(this, "",
        getString(UploadResources.uploadingMessageResId));
    progressDialog.setCancelable(true);
    progressDialog
      .setOnCancelListener(new UploadCancelListener(this));
  }
  
  @Override
  protected void onStop() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    super.onStop();
    
  }
  
  /**
   * Queues the upload request, then starts and binds the upload service,
   * which receives the request once it is bound.
   */
  protected void startUpload(UploadRequest uploadRequest) {
    Logger.log("_VC_UploadActivityBase", "asyncUpload called");
   // Queued before binding, so the request is already waiting when onServiceConnected drains the
   // queue.
   serviceConnection.enqueueUpload(uploadRequest);
   bindUploadService();
  }
  
  
}
