/*
 * Hosts one BrowserFragment directly in the activity's content area; the fragment reads the URL
 * extra itself.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.ui.browse.BrowserFragment;

/** Shows BrowserFragment on the "URL" extra. */
public class WebBrowserActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On recreation the fragment manager restores the fragment, so adding only on a fresh
		// start avoids a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BrowserFragment()).commit();
		}
	}
}
