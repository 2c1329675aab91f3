package com.android.appedo_ci.service;

/**
* To hold common values, will use across the application
* 
*/
public class AppedoConstans {

	/**
	 * Resource name looked up on the class path by AppedoProperty when it is first used.
	 */
	public static String APPEDO_PROPERTIESFILE = "appedo_config.properties";
}
