/*
 * Opens Main with the extras that a tapped notification carries, then checks the three shaped text
 * views and what the button does.
 */
package com.tordeno.unityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private static final String TITR = "\u062e\u0628\u0631 \u062a\u0627\u0632\u0647";
	private static final String PASSAGE = "\u0646\u0633\u062e\u0647 2\n\u0628\u0627\u0632\u06cc";
	private static final String BUTTON = "\u062f\u06cc\u062f\u0646";

	private static Main open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("titr", TITR).putExtra("passage", PASSAGE).putExtra("buttonText", BUTTON).putExtra("URL", url);
		// setup takes the activity through create, start and resume, so its views exist.
		return Robolectric.buildActivity(Main.class, intent).setup().get();
	}

	private static TextView view(Main main, String name) {
		// Views are found by resource name, which resolves to the id in the package's resources.
		return main.findViewById(main.getResources().getIdentifier(name, "id", main.getPackageName()));
	}

	@Test
	public void showsTheShapedTextsAndOpensTheUrl() {
		Main main = open("https://example.org/news");
		String[][] shown = { { "titr", TITR }, { "text", PASSAGE }, { "button", BUTTON } };
		for (String[] pair : shown) {
			TextView text = view(main, pair[0]);
			assertEquals(Farsi.ConvertForce(pair[1]), text.getText().toString());
			// assertSame requires GetMitraFont to return the very object set on each view.
			assertSame(Farsi.GetMitraFont(main), text.getTypeface());
		}
		view(main, "button").performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://example.org/news"), started.getData());
		// After opening the URL, the activity finishes itself.
		assertTrue(main.isFinishing());
	}

	@Test
	public void onlyClosesWhenThereIsNothingToOpen() {
		Main main = open("nothing");
		view(main, "button").performClick();
		// With the URL "nothing", the click starts no activity but still finishes Main.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertTrue(main.isFinishing());
	}
}
