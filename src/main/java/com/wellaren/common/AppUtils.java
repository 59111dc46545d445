/*
 * Builds every service of ApplicationContext in one pass. The order ensures that each constructor
 * finds what it reads already set: the data manager and the network both need the config manager
 * first. The web service is a Retrofit proxy over the WebService interface, and its base URL comes
 * from an Endpoint callback rather than a fixed string.
 */
package com.wellaren.common;

import com.wellaren.analytics.Analytics;
import com.wellaren.config.ConfigManager;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.DataManager;
import com.wellaren.manager.Downloader;
import com.wellaren.manager.FavIconManager;
import com.wellaren.manager.ForumManager;
import com.wellaren.manager.Network;
import com.wellaren.media.AudioPlayer;
import com.wellaren.remote.WebService;

import retrofit.Endpoint;
import retrofit.RestAdapter;

public final class AppUtils {

	private AppUtils() {
	}

	/** Creates the members of the app's context once; later calls find them made. */
	public static void setup(final ApplicationContext appContext) {
		// configManager is set first and only here, so a non-null value marks setup as done and
		// makes repeat calls return at once.
		if (appContext.configManager != null) {
			return;
		}
		appContext.configManager = new ConfigManager(appContext);
		// The config's modules are handed over here but are only written when the database is
		// first created.
		appContext.dataManager = new DataManager(appContext, appContext.configManager.config.Modules);
		appContext.analytics = new Analytics();
		appContext.favIconManager = new FavIconManager(appContext);
		appContext.forumManager = new ForumManager();
		appContext.downloader = new Downloader();
		appContext.network = new Network(appContext.configManager);
		appContext.audioPlayer = new AudioPlayer();
		// The endpoint is read from the config on every call.
		appContext.webService = new RestAdapter.Builder().setEndpoint(new Endpoint() {
			@Override
			public String getUrl() {
				return appContext.configManager.config.WebServiceEndpoint;
			}

			@Override
			public String getName() {
				return "content";
			}
		}).build().create(WebService.class);
	}
}
