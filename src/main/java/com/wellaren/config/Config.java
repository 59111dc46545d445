/*
 * Plain holder that Gson fills by matching these field names, capital letters included, to the
 * keys of the JSON. A key missing from the JSON leaves its field null or false.
 */
package com.wellaren.config;

import com.wellaren.data.Module;

import java.util.List;

/** The app's settings, read from res/raw/config.json. */
public class Config {
	/** "DARK" or another palette. */
	public String PrimaryBgColor;
	public String ITunesEndpoint;
	public String FeedlyEndpoint;
	/** The app's content web service. */
	public String WebServiceEndpoint;
	/** Downloads wait for Wi-Fi. */
	public boolean WifiOnly;
	public boolean FullView;
	/** The modules a new database starts with. */
	public List<Module> Modules;
}
