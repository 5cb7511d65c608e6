package com.ixneren.common.android;

/**
 * Easy access to a global registry of shared objects.
 * 
 */
public class RegistryHolder {
	private static ServiceRegistry registry = new ServiceRegistry();
	
	/**
	 * Returns the process-wide registry; it can be replaced with setRegistry.
	 */
	public static ServiceRegistry getRegistry(){
		return registry;
	}
	
	/**
	 * Inject your own registry.
	 */
	public static void setRegistry(ServiceRegistry registry){
		RegistryHolder.registry = registry;
	}
}
