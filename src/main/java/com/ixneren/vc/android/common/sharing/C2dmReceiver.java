/*
 * Receives push registration events and upload status messages. A registration success or failure
 * sets the registered flag on the shared status singleton. Each message's extras become an upload
 * success or failure on that same singleton. ensureRegistered starts registration only when no
 * registration id is stored, and otherwise just marks the device as registered.
 */
package com.ixneren.vc.android.common.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.google.android.c2dm.C2DMessaging;
import com.ixneren.common.android.Logger;
import com.ixneren.vc.common.UploadService;

public class C2dmReceiver extends C2DMBaseReceiver {
    
    private C2dmStatus c2dmStatus = C2dmStatus.getInstance();

	public C2dmReceiver() {
		// The same sender id is passed to register in ensureRegistered.
		super("push-sender@company.example");
	}

    @Override
    public void onRegistered(final Context context, String registrationId) {
    	Logger.info(TAG, "c2dm registration successful.");
        C2dmStatus.getInstance().setRegistered(true);
    }
    
    @Override
    public void onUnregistered(Context context) {
    	Logger.info(TAG, "c2dm un-registration successful.");   	
    }
    

    @Override
    public void onError(Context context, String cause) {
    	Logger.error(TAG, "Error registering c2dm: " + cause);
        C2dmStatus.getInstance().setRegistered(false);
    }

    @Override
    public void onMessage(Context context, Intent intent) {
    	Logger.info(TAG, "got message: " + intent.getExtras());
    	Bundle extras = intent.getExtras();
    	if (extras != null){
    		// The "vid" extra is the video's id on the service, passed on success.
    		String serviceVideoId = (String)extras.get("vid");
    		String movieId = (String)extras.get("mid");
			String errorId = (String)extras.get("e");
			// valueOf throws if the "s" extra is missing or names no UploadService constant, so
			// every message needs a valid service name.
			UploadService service = UploadService.valueOf((String)extras.get("s"));
			String payloadId = (String)extras.get("P");
    		// A missing "e" extra means success. Any error id that is present, even an empty one,
    		// is passed on as the failure text.
    		if (errorId == null){
    			c2dmStatus.onUploadSucceeded(context, movieId, service, serviceVideoId, payloadId);
    		} else {
    			c2dmStatus.onUploadFailed(context, movieId, errorId, service, true);
    		}
    	}	
    }
    
    /**
     * Hook for subclasses; nothing in the upload flow calls it.
     */
    public void onUploadFailed(Context context, String uri) {
    }

    /**
     * Hook for subclasses; nothing in the upload flow calls it.
     */
    public void onUploadFinished(Context context, String uri) {
    }

    public static void ensureRegistered(Context context) {
    	String registrationId =
			C2DMessaging.getRegistrationId(context);
    	// Registration only starts when the stored id is the empty string, and its outcome comes
    	// back through onRegistered or onError.
    	if (registrationId.equals("")){
    		Logger.warn(TAG, "C2DM registration not found. registering C2dm device.");
    		C2DMessaging.register(context, "push-sender@company.example");
    	} else {
    		C2dmStatus.getInstance().setRegistered(true);
    	}    	
    }
    

    private final static String TAG = "_VC_C2DMReceiver";
}
