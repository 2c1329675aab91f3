/*
 * Runs one timed event: it sets guest user data, starts an "Apply Leave" transaction with employee
 * parameters, waits a random few seconds and then completes it, so the span between start and end
 * gets sent.
 */
package com.android.appedo_ci.main;

import com.android.appedo_ci.service.Appedo_CI;

import java.util.Random;

import javax.json.Json;
import javax.json.JsonObject;

public class Test 
{
	public static void main(String[] args) 
	{
		//one time set accessing user data during the session..
		
		JsonObject jsUserProps=Json.createObjectBuilder()
				.add("user_first_name", "Guest")
				.add("user_last_name", "Guest")
				.add("email_id", "")
				.add("mobile_no", "")
				.build();
		Appedo_CI.setUserProps(jsUserProps.toString());
		JsonObject jsCIParams=Json.createObjectBuilder()
				.add("Employee Name", "Alex")
				.add("No Of Days", 5)
				.build();
		String appedo_txt=Appedo_CI.startTransaction("Apply Leave", "applyLeave", jsCIParams.toString());
	   
		Random r = new Random();
		int Low = 2;
		int High = 6;
		// The bound passed to nextInt is exclusive, so R is 2 to 5; for example, if nextInt
		// returns 3, R is 5 and the thread sleeps 5000 ms.
		int R = r.nextInt(High-Low) + Low;
		System.out.println("R : "+R);
		//simulate time spend in our code....
		try {
			Thread.sleep(R * 1000);
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
		}
		Appedo_CI.completeTransaction(appedo_txt);
		System.out.println(" test End ");
	}
}
