package com.ixneren.vc.android.common.service;

import android.os.Binder;

/**
 * Binder that exposes the service to bound components.
 */
public class ServiceBinder extends Binder {
	
	/**
	 * Holds a direct reference to the service; callers reach it through getService().
	 */
	public ServiceBinder(BackgroundNetworkingService service){
		this.service = service;
	}
	
	public BackgroundNetworkingService getService(){
		return service;
	}
	
	final BackgroundNetworkingService service;
}
