package com.tordeno.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * Example: does the part of the Unity game that loads this plug-in (Unity itself is not here), under Robolectric.
 * Not in the default test run; start the notification-server stand-in first, then (see README.md):
 * mvn -q test -Dtest=UnityExample -Dsite=http://127.0.0.1:8080/ -Dtext="..."
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

	@Test
	public void play() throws Exception {
		Activity player = Robolectric.buildActivity(Activity.class).setup().get(); // stands in for Unity's player activity
		Settings.Secure.putString(player.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7c0de0f1");
		Background.sitePath = System.getProperty("site", "http://127.0.0.1:8080/");

		System.out.println("device id: " + Bridge.getDeviceID(player));
		Bridge.run(player);
		ShadowNotificationManager notifications = shadowOf((NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE));
		BridgeTest.waitUntil(() -> notifications.size() > 0);
		List<Notification> posted = notifications.getAllNotifications();
		for (Notification n : posted) {
			System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}

		// The user taps the first notification: Android opens Main with its intent.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		Main main = Robolectric.buildActivity(Main.class, tap).setup().get();
		for (String view : new String[] { "titr", "text", "button" }) {
			TextView shown = main.findViewById(main.getResources().getIdentifier(view, "id", main.getPackageName()));
			System.out.println("screen " + view + ": " + shown.getText());
		}

		System.out.println("shaped text: " + Farsi.ConvertForce(System.getProperty("text", "\u0633\u0644\u0627\u0645 123")));
	}
}
