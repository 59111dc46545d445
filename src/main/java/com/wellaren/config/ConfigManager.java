/*
 * Parses the raw config resource into a Config with Gson once, at construction; every later reader
 * shares that same object through the public field.
 */
package com.wellaren.config;

import android.content.Context;

import com.google.gson.Gson;
import com.sign.blue.plus.R;

import java.io.InputStreamReader;

public final class ConfigManager {
	public final Config config;

	public ConfigManager(Context context) {
		config = new Gson().fromJson(new InputStreamReader(context.getResources().openRawResource(R.raw.config)),
				Config.class);
	}
}
