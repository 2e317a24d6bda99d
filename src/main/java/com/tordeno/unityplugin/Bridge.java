/*
 * Entry points that start a Background run and return "Done" at once, and that read the device's
 * ANDROID_ID.
 */
package com.tordeno.unityplugin;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

public class Bridge extends Activity
{
	
	public static String run(Context c)
	{
		new Background(c);
		
		return "Done";
	}
	
	public static String getDeviceID(Context c)
	{
		return Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
