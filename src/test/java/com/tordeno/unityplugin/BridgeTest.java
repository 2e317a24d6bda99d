/*
 * Drives Bridge.run against a local NotificationServer under Robolectric and checks what the
 * plug-in reports and which notifications it posts. Before each test, a fresh server is started
 * from a data file, Background.sitePath is pointed at it, and a plain activity stands in for the
 * host with a fixed ANDROID_ID. The plug-in's work finishes off the test thread, so the tests poll
 * with waitUntil, which also idles the main looper so that posted work runs. The server's recorded
 * requests, filtered by endpoint, show what the plug-in sent.
 */
package com.tordeno.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import stubs.NotificationServer;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
	private NotificationServer server;
	private Activity unity;
	private NotificationManager manager;
	private ShadowNotificationManager notifications;

	@Before
	public void startServer() throws Exception {
		// The server must be running and sitePath set before any test calls Bridge.run.
		serve(Paths.get("stubs/notifications.txt"));
		unity = Robolectric.buildActivity(Activity.class).setup().get();
		// Fixes the ID so that getDeviceID and the information/ request have a known value.
		Settings.Secure.putString(unity.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1a7c0de0f1");
		manager = (NotificationManager) unity.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications = shadowOf(manager);
	}

	private void serve(Path data) throws IOException {
		// Port 0 lets the system choose a free port, and server.port() reads it back into
		// sitePath.
		server = new NotificationServer(0, data);
		// serve blocks on accept until the socket closes, so it needs its own thread.
		new Thread(server::serve).start();
		Background.sitePath = "http://127.0.0.1:" + server.port() + "/";
	}

	@After
	public void stopServer() throws Exception {
		// Closing the socket ends the serve loop; serve prints no trace once the socket is closed.
		server.close();
	}

	/** Runs the main looper, as Android would, until the condition holds. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 10 s; fail throws, which ends the loop with a test failure.
		for (long deadline = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > deadline) fail("timed out");
			// Robolectric runs queued main-looper tasks only when told to, so idle lets
			// notifications posted there appear.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private List<List<String>> received(String endpoint) {
		List<List<String>> found = new ArrayList<>();
		// The list is synchronized, but iterating it still needs its lock while the server thread
		// may add to it.
		synchronized (server.requests) {
			for (List<String> request : server.requests) {
				// subList(1, ...) drops the endpoint name and keeps only the decoded fields.
				if (request.get(0).equals(endpoint)) found.add(request.subList(1, request.size()));
			}
		}
		return found;
	}

	/** The colour at the middle of a bitmap: the notification scales its large image down. */
	private static int centre(Bitmap bitmap) {
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	@Test
	public void runReportsTheDevice() throws Exception {
		Bridge.run(unity);
		waitUntil(() -> notifications.size() == 2);
		assertEquals(Arrays.asList("5e1a7c0de0f1", Build.MANUFACTURER + "_" + Build.MODEL, "11", "" + Build.VERSION.SDK_INT, "15", "3"),
				received("information/").get(0));
	}

	@Test
	public void runPostsEachNewNotificationOnce() throws Exception {
		Bridge.run(unity);
		waitUntil(() -> notifications.size() == 2);
		// The notifications are fetched by the IDs 1 and 2.
		Notification first = notifications.getNotification(1);
		Notification second = notifications.getNotification(2);
		assertEquals("\u062e\u0628\u0631 \u062a\u0627\u0632\u0647", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("\u0628\u0627\u0632\u06cc \u062c\u062f\u06cc\u062f \u0622\u0645\u062f", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("\u06cc\u0627\u062f\u0622\u0648\u0631\u06cc", second.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The centre pixel is compared because the notification stores a scaled-down copy of the
		// image.
		assertEquals(centre(BitmapFactory.decodeFile("stubs/banner.png")), centre(first.getLargeIcon().getBitmap()));
		int launcher = unity.getResources().getIdentifier("ic_launcher", "drawable", unity.getPackageName());
		assertEquals(centre(BitmapFactory.decodeResource(unity.getResources(), launcher)), centre(second.getLargeIcon().getBitmap()));
		assertEquals(launcher, first.getSmallIcon().getResId());

		Intent tap = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(Main.class.getName(), tap.getComponent().getClassName());
		assertEquals("\u062e\u0628\u0631 \u062a\u0627\u0632\u0647", tap.getStringExtra("titr"));
		assertEquals("\u0646\u0633\u062e\u0647 \u062f\u0648\u0645 \u0628\u0627\u0632\u06cc \u0622\u0645\u062f\n\u0628\u0627 12 \u0645\u0631\u062d\u0644\u0647 \u062a\u0627\u0632\u0647",
				tap.getStringExtra("passage"));
		assertEquals("\u062f\u06cc\u062f\u0646", tap.getStringExtra("buttonText"));
		assertEquals("https://example.org/", tap.getStringExtra("URL"));
		// The highest notification ID posted is stored, so the next run asks only for newer ones.
		assertEquals(2, unity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("lastNotificationID", 0));

		// Second run: field 1 of its notifications/ request must carry the stored ID 2, so the
		// server answers nothing new. The sleep and idle give any late posting time to show before
		// checking for zero.
		manager.cancelAll();
		Bridge.run(unity);
		waitUntil(() -> received("notifications/").size() == 2);
		assertEquals("2", received("notifications/").get(1).get(1));
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, notifications.size());
	}

	@Test
	public void runPostsTheNotificationsBeforeABlankLine() throws Exception {
		server.close();
		Path data = Files.createTempFile("notifications", ".txt");
		data.toFile().deleteOnExit();
		// One block (ID, titr, text, buttonText, passage, :myText:, image, URL) followed by a
		// blank line.
		Files.write(data, Arrays.asList("7", "title", "text", "button", "passage", ":myText:", "null", "nothing", ""));
		serve(data);
		Bridge.run(unity);
		waitUntil(() -> notifications.size() == 1);
		assertEquals(7, unity.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("lastNotificationID", 0));
	}

	@Test
	public void getDeviceIdGivesTheAndroidId() {
		assertEquals("5e1a7c0de0f1", Bridge.getDeviceID(unity));
	}
}
