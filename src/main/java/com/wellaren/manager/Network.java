/*
 * Reads network settings from the shared config on each call rather than copying them, so it
 * always reflects the config object's current value.
 */
package com.wellaren.manager;

import com.wellaren.config.ConfigManager;

public final class Network {
	private final ConfigManager configManager;

	public Network(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/** The config's setting that downloads wait for Wi-Fi. */
	public boolean isWifiOnly() {
		return configManager.config.WifiOnly;
	}
}
