/*
 * Puts SoLoader in test mode before the application's own onCreate runs, so its setup loads no
 * native libraries.
 */
package com.wellaren.context;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric uses this in place of ApplicationContext: the host has no native libraries for
 * Fresco's SoLoader, so it runs in test mode.
 */
public class TestApplicationContext extends ApplicationContext {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
