/*
 * Records a timed event and posts it as form data to a collector URL read from properties.
 * startTransaction packs the parameters, names and start time into a JSON string that the caller
 * holds. completeTransaction parses that string back, adds start and end times to the parameters
 * and calls triggerEvent, which sends only when SEND_DATA_TO_SERVER is Y. User data given to
 * setUserProps stays in one static field and goes with every later event. Every public method
 * prints and swallows failures instead of throwing them.
 */
package com.android.appedo_ci.service;

import com.android.appedo_ci.utils.AppedoProperty;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonReader;
import javax.json.JsonValue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Codeless instrumentation
 * 
 **/
public class Appedo_CI 
{
	/**
	 * Stays null until setUserProps is called, and is shared by every event sent afterwards as
	 * user_params.
	 */
	private static String userProps = null;
	
	/**
	 * Start and end stamps have second precision in the JVM's default time zone, so sub-second
	 * spans look like zero.
	 */
	private static SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * We have to set the User data which we need to track 
	 * 
	 * @param userprop--String format of Json object with the user data
	 */
	public static void setUserProps(String userprop) 
	{
		try
		{
			userProps=userprop;
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
	}
	
	/**
	 * Passing the data to server
	 * 
	 * @param eventName
	 * @param eventMethod
	 * @param ciparams--String format of Json object[error if send jsonobject without string]
	 */
	@SuppressWarnings("deprecation")
	public static void triggerEvent(String eventName,String eventMethod,String ciparams) 
	{
		HttpClient httpClient = null;
		HttpPost httpPost = null;
		List<NameValuePair> nameValuePair = null;
		HttpResponse httpResponse = null;
		try
		{
			
			String SEND_DATA_TO_SERVER=AppedoProperty.getInstance().getValue("SEND_DATA_TO_SERVER");
			// Matching ignores case, so "y" also enables sending; if the key is missing, the null
			// value throws here, the catch below prints it and no request is made.
			if(SEND_DATA_TO_SERVER.toUpperCase().equals("Y"))
			{
				 String APPEDO_COLLECTOR_URL=AppedoProperty.getInstance().getValue("APPEDO_COLLECTOR_URL");
				 String APPEDO_CI_GUID=AppedoProperty.getInstance().getValue("APPEDO_CI_GUID");
				 String APPEDO_AGENT_TYPE=AppedoProperty.getInstance().getValue("APPEDO_AGENT_TYPE");
				 String APPEDO_ENV=AppedoProperty.getInstance().getValue("APPEDO_ENV");
				 
				
				
				httpClient = new DefaultHttpClient();
				httpPost = new HttpPost(APPEDO_COLLECTOR_URL);
				// The capacity matches the twelve fields added below.
				nameValuePair = new ArrayList<NameValuePair>(12);
				// Adding all form parameters in a list
				nameValuePair.add(new BasicNameValuePair("ci_params", ciparams));
				nameValuePair.add(new BasicNameValuePair("user_params", userProps));
				nameValuePair.add(new BasicNameValuePair("guid", APPEDO_CI_GUID));
				nameValuePair.add(new BasicNameValuePair("agent_type",APPEDO_AGENT_TYPE));
				nameValuePair.add(new BasicNameValuePair("env", APPEDO_ENV));
				nameValuePair.add(new BasicNameValuePair("eventName",eventName));
				nameValuePair.add(new BasicNameValuePair("eventMethod",eventMethod));
				// The browser, device, OS and merchant fields are always sent as empty strings.
				nameValuePair.add(new BasicNameValuePair("browserName",""));
				nameValuePair.add(new BasicNameValuePair("deviceType",""));
				nameValuePair.add(new BasicNameValuePair("OS",""));

				nameValuePair.add(new BasicNameValuePair("devicename",""));
				nameValuePair.add(new BasicNameValuePair("merchantname",""));
				
				// Encoding data
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));

				// Sending the request
				httpResponse = httpClient.execute(httpPost);
			}
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		finally
		{
			// Closes this event's connection; the client is made anew for each event.
			if(httpClient != null)
			{
				httpClient.getConnectionManager().shutdown();
			}
			httpPost = null;
			httpClient = null;
			httpResponse = null;
		}
	}
	
	public static String startTransaction(String eventName,String eventMethod,String ciParams)
	{
		String eventStartTime= null;
		JsonObject ciData=null;
		try
		{
			eventStartTime=sdf.format(new Date());
			
			// CIParams is kept as a string, not as a nested object, so completeTransaction has to
			// parse it a second time.
			ciData=Json.createObjectBuilder()
					.add("CIParams", ciParams)
					.add("EventName",eventName)
					.add("EventMethod",eventMethod)
					.add("eventStartTime",eventStartTime)
					.build();
		}
		catch(Throwable th)
		{
			th.printStackTrace();
			// On failure the caller gets null; passing that to completeTransaction only prints an
			// exception.
			return null;
		}
		finally
		{
			eventStartTime=null;
		}
		return ciData.toString();
	}
	
	//String params=event data JSon object in String format
	public static void completeTransaction(String params)
	{
		JsonReader jsonReader=null;
		JsonObject allParams=null;
		JsonObject ciParams=null;
		String eventEndTime=null;
		
		try
		{
			eventEndTime=sdf.format(new Date());
			
			jsonReader = Json.createReader(new StringReader(params));
			allParams = jsonReader.readObject();
			jsonReader.close();
			// This requires CIParams to be the text of a JSON object; any other text throws and
			// the event is dropped.
			jsonReader = Json.createReader(new StringReader(allParams.getString("CIParams")));
			ciParams = jsonReader.readObject();
			jsonReader.close();
			
			JsonObjectBuilder ciParamBuilder=Json.createObjectBuilder();
			Set<Map.Entry<String, JsonValue>> mpCiParams=ciParams.entrySet();
			Iterator<Map.Entry<String, JsonValue>> itrParams= mpCiParams.iterator();
			Map.Entry<String, JsonValue> entVal=null;
			// A JsonObject can't be changed, so each entry is copied into a builder that can then
			// take the two time fields.
			while(itrParams.hasNext())
			{
				entVal=itrParams.next();
				ciParamBuilder.add(entVal.getKey(), entVal.getValue());
			}
			// The builder replaces a key that already exists, so caller parameters named
			// eventStartTime or eventEndTime are overwritten; the demo's {"Employee
			// Name":"Alex","No Of Days":5} gains both times.
			ciParamBuilder.add("eventStartTime", allParams.getString("eventStartTime"));
			ciParamBuilder.add("eventEndTime", eventEndTime);
			
			JsonObject ciJsonObject=ciParamBuilder.build();
			String eventName=allParams.getString("EventName");
			String eventMethod=allParams.getString("EventMethod");
						

			// The event name and method come from the token, not from the current call.
			triggerEvent(eventName,eventMethod,ciJsonObject.toString());
		
		}
		catch(Throwable th)
		{
			th.printStackTrace();
		}
		finally
		{
			jsonReader=null;
			allParams=null;
			ciParams=null;
		}
	}
	
	
}
