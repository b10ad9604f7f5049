package com.selsafen.ui2;

import android.app.Activity;
import android.os.Bundle;

import com.bismidialer.R;

/**
 * Says what the app sends and keeps.
 */
public class Privacypolicy extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the activity_privacy layout and does nothing else.
		setContentView(R.layout.activity_privacy);
	}
}
