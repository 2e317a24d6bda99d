/*
 * Shows a full-screen message built from the launching intent's extras "titr", "passage",
 * "buttonText" and "URL". Each text is shaped with Farsi.ConvertForce and drawn in Farsi's cached
 * typeface. The layout and view ids are looked up by name at run time. The button closes the
 * screen, and before closing it opens URL in a viewing app unless URL is "nothing" or "this".
 */
package com.tordeno.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Main extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getIdentifier searches this app's package by name and returns 0 when no match exists.
		// The layout must therefore be named main and contain views with ids titr, text and
		// button.
		int id = getResources().getIdentifier("main", "layout", getPackageName());
		setContentView(id);

		// The intent must carry extras, and URL must not be null, because methods are called on
		// both without checks.
		Bundle extra = getIntent().getExtras();
		final String titr = extra.getString("titr");
		final String passage = extra.getString("passage");
		final String buttonText = extra.getString("buttonText");
		final String URL = extra.getString("URL");



		int tid = getResources().getIdentifier("titr", "id", getPackageName());
		TextView t = findViewById(tid);

		int pid = getResources().getIdentifier("text", "id", getPackageName());
		TextView p = findViewById(pid);

		int bid = getResources().getIdentifier("button", "id", getPackageName());
		Button b = findViewById(bid);

		p.setTypeface(Farsi.GetMitraFont(this));
		b.setTypeface(Farsi.GetMitraFont(this));
		t.setTypeface(Farsi.GetMitraFont(this));

		Log.i("tordeno", titr);
		t.setText(Farsi.ConvertForce(titr));
		p.setText(Farsi.ConvertForce(passage));
		b.setText(Farsi.ConvertForce(buttonText));

		if(URL.equals("nothing") || URL.equals("this")){
			b.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
		} else {
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Any failure to start a viewer, such as no app handling the URI, is ignored,
					// and the screen closes either way.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(URL));
						startActivity(intent);
					} catch (Exception ex) {
					}
					finish();
				}
			});
		}
	}
}
