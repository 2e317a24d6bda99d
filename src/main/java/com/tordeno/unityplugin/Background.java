/*
 * Reports this device to a remote server and then turns the server's reply into system
 * notifications. The constructor loads saved state and device identifiers, then starts a thread
 * that sends the device details to the "information" endpoint. After that request returns, the
 * thread starts an AsyncTask that downloads pending notifications, parses them into objects with
 * images and posts each one. The ID of the last posted notification is saved in preferences, and
 * the next fetch sends it back to the server.
 */
package com.tordeno.unityplugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class Background 
{
	//Some Variables...
	private static Context c;
	public static String sitePath = "http://notifications.example/appMS/";
	/**
	 * Static, so each new Background overwrites it. The worker thread and the task read it later
	 * through the shared field.
	 */
	public static String id = "";
	private int programID = 15;
	private int programVersionCode = 0;
	private String fileName = "settings";
	
	//Some Objects & Managers...
	private SharedPreferences shData;
	private SharedPreferences.Editor editor;
	
	/**
	 * Loaded in the constructor, sent with the fetch request, and written back to preferences as
	 * each notification is posted.
	 */
	private int lastNotificationID = 0;
	
	public Background(Context context) 
	{
		c = context;
		shData = c.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = shData.edit();
		
		id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		
		try 
		{
			// If the package lookup fails, the version code stays 0 and 0 is sent to the server.
			programVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}
		
		// Defaults to 0 on first run, when nothing has been stored yet.
		lastNotificationID = shData.getInt("lastNotificationID", 0);
		
		try
		{
		runStack(); //sends the device information to the "information" endpoint, then fetches notifications
		}
		catch(Exception e){}
	}
	
	//Other Methods & Classes
	
	private void runStack()
	{
		// The network work runs off the calling thread, because Android rejects network access on
		// the main thread.
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				try 
				{
					//Get infortmation...
					
					int sdkVersion = android.os.Build.VERSION.SDK_INT;
					int versionNumber = 11;
					String model = android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL;
					
					//Send Infrmation...
					
					String str = id + ";" + model + ";" + versionNumber + ";" + sdkVersion + ";" + programID + ";" + programVersionCode;
					// The fields are joined with semicolons and passed through Code.unicode before
					// they go into the query string.
					str = Code.unicode(str);
					
					URL url = new URL(sitePath + "information/?request=" + str);
					HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		            urlConnection.setRequestMethod("GET");
		            urlConnection.connect();
		            
		            InputStream inputStram = urlConnection.getInputStream();
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStram));
					String line = reader.readLine();
					line.equals("Done");
					urlConnection.disconnect();
					
					// The fetch starts only after the information request completes. Any exception
					// before this point skips it.
					new MyNotification().execute();
					
				} catch (Exception e) 
				{
					e.printStackTrace();
				}	
			}
		}).start();
	}
	
	private class MyNotification extends AsyncTask<Void, Void, ArrayList<NotificationObject>>
	{
		
		@Override
		protected ArrayList<NotificationObject> doInBackground(Void... arg0) 
		{
			//Variables..
			ArrayList<String> result = new ArrayList<String>();
			ArrayList<NotificationObject> packedResult = new ArrayList<NotificationObject>();
			
			//procedure...
			try 
			{
				//Make a request
				String str = id + ";" + lastNotificationID + ";" + programID + ";" + programVersionCode;
				str = Code.unicode(str);
				
				URL url;
				HttpURLConnection urlConnection;
				
				url = new URL(sitePath + "notifications/?request=" + str);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("GET");
				urlConnection.connect();
				
				InputStream inputStram = urlConnection.getInputStream();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStram));
				String line;
				// The whole reply is read into a list of lines before any parsing starts.
				while((line = reader.readLine()) != null)
				{
					result.add(line);
				}
				urlConnection.disconnect();
				
				//And parse Result...
				for(int i = 0; i < result.size(); i++)
				{
					int notificationID;
					final String notificationTitr;
					final String notificationText;
					final String notificationButtonText;
					String notificationPassage;
					final String notificationURL;
					Bitmap bitmap;
					
					// Each block is: ID, title, text, button text, first passage line, more
					// passage lines up to ":myText:", image name, URL. For example,
					// "7,T,X,B,P1,P2,:myText:,null,u" gives passage "P1\nP2", with the image at
					// index 7 and the URL at index 8.
					notificationID = Integer.parseInt(result.get(i));
					notificationTitr = result.get(i + 1);
					notificationText = result.get(i + 2);
					notificationButtonText = result.get(i + 3);
					notificationPassage = result.get(i + 4);
					
					//Read Passage...
					int j;
					for(j = i + 5; j < result.size(); j++)
					{
						if(result.get(j).equals(":myText:"))
						{
							break;
						}
						else
						{
							notificationPassage += "\n" + result.get(j);
						}
					}
					
					// If the marker never appears, j equals the list size and this call throws
					// IndexOutOfBoundsException, which the catch below handles.
					String notificationImage = result.get(j + 1);
					
					// The literal text "null" means no image was sent, so the app's launcher icon
					// is used instead.
					if(notificationImage.equals("null"))
					{
						int resId=c.getResources().getIdentifier("ic_launcher", "drawable", c.getPackageName());
						bitmap = BitmapFactory.decodeResource(c.getResources(),resId); 
					}
					else
					{
						url = new URL(sitePath + "notifications/images/" + notificationImage);
						urlConnection = (HttpURLConnection) url.openConnection();
						urlConnection.setRequestMethod("GET");
						urlConnection.connect();
						
						bitmap = BitmapFactory.decodeStream(urlConnection.getInputStream());
						urlConnection.disconnect();
					}
					
					// Skips the marker and the image name to land on the URL line.
					j += 2;
					notificationURL = result.get(j);
					// j now points at the block's last line, so the loop's i++ moves to the next
					// block's ID.
					i = j;
					
					packedResult.add(new NotificationObject(notificationID, notificationTitr, notificationText, notificationPassage, notificationButtonText, bitmap, notificationURL));
				}
				
				
				return packedResult;
			} 
			catch (MalformedURLException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (NumberFormatException | IndexOutOfBoundsException e) //a reply off the block format: keep the blocks read so far
			{
				e.printStackTrace();
			}
			
			return packedResult;
		}
		
		@Override
		protected void onPostExecute(ArrayList<NotificationObject> result) 
		{
			
			super.onPostExecute(result);
			
			if(result.size() != 0)
			{
				for(int i = 0; i < result.size(); i++)
				{
					//notification...
					final Intent resultIntent = new Intent(c, Main.class);
					
					// These extras carry the notification's content to the Main activity when the
					// user taps it.
					resultIntent.putExtra("titr", result.get(i).titr);
					resultIntent.putExtra("passage", result.get(i).passage);
					resultIntent.putExtra("buttonText", result.get(i).buttonText);
					resultIntent.putExtra("URL", result.get(i).URL);
					
					// Using the notification ID as the request code gives each notification its
					// own PendingIntent. FLAG_CANCEL_CURRENT replaces an earlier one that has the
					// same ID.
					final android.app.PendingIntent resultPendingIntent =
							android.app.PendingIntent.getActivity
					(
							c, 
							result.get(i).ID, 
							resultIntent, 
							android.app.PendingIntent.FLAG_CANCEL_CURRENT
					);
					
					int resId=c.getResources().getIdentifier("ic_launcher", "drawable", c.getPackageName());

					
					Notification n  = new NotificationCompat.Builder(c)
				        .setContentTitle(result.get(i).titr)
				        .setContentText(result.get(i).text)
				        .setSmallIcon(resId)
				        .setLargeIcon(result.get(i).image)
						.setContentIntent(resultPendingIntent)
				        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
				        .setAutoCancel(true).build();
					
					NotificationManager notificationManager =
						    (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

					// A new notification with an ID already on screen replaces the old one.
					notificationManager.notify(result.get(i).ID, n); 
					// The value saved is the ID of the last item in reply order, which is not
					// necessarily the largest.
					editor.putInt("lastNotificationID", result.get(i).ID);
					editor.commit();
				}
			}
		}
	}
}
