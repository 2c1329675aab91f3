package com.android.appedo_ci.utils;

import com.android.appedo_ci.service.AppedoConstans;

import java.io.InputStream;
import java.util.Properties;

/**
 * To connect to Property file and get the properties value
 *
 */
public class AppedoProperty {

	private static AppedoProperty instance = null;
	private final Properties props = new Properties();

	/**
	 * Initializing {@link AppedoProperty}, loads the parameters from the properties file
	 */
	private AppedoProperty() 
	{
		try
		{
			// If the file is not on the class path, loading fails, the error is printed and every
			// lookup returns null.
			InputStream inputStream = AppedoProperty.class.getClassLoader().getResourceAsStream(AppedoConstans.APPEDO_PROPERTIESFILE);
			 props.load(inputStream);
			 inputStream.close();
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		
	}

	/**
	 * Get {@link AppedoProperty} instance
	 * 
	 * @return {@link AppedoProperty} instance.
	 */
	public static synchronized AppedoProperty getInstance() 
	{
		if (instance == null) {
			instance = new AppedoProperty();
		}
		return instance;
	}

	/**
	 * Get Property value
	 * 
	 * @return value from Properties
	 */
	public String getValue(String propKey) {
		return props.getProperty(propKey);
	}
}
