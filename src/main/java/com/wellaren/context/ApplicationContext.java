/*
 * Initializes the Fresco image pipeline and then builds all shared services through AppUtils.setup
 * when the process starts. After that, any activity or fragment can cast its application context
 * to this class and read the public fields. The fields are null until setup has run.
 */
package com.wellaren.context;

import android.app.Application;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.analytics.Analytics;
import com.wellaren.common.AppUtils;
import com.wellaren.config.ConfigManager;
import com.wellaren.data.DataManager;
import com.wellaren.manager.Downloader;
import com.wellaren.manager.FavIconManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.Network;
import com.wellaren.media.AudioPlayer;
import com.wellaren.remote.WebService;

/** The app's Application: it holds the services every screen reads. */
public class ApplicationContext extends Application {
	public ConfigManager configManager;
	public DataManager dataManager;
	public Analytics analytics;
	public FavIconManager favIconManager;
	public ForumManager forumManager;
	public WebService webService;
	public Downloader downloader;
	public Network network;
	public AudioPlayer audioPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco must be ready before any drawee view is inflated; doing it here runs it ahead of
		// every activity.
		Fresco.initialize(this);
		AppUtils.setup(this);
	}

	/** Screens started from the app's context open in a task of their own, as Android requires. */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
