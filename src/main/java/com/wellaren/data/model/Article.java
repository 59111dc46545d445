/*
 * Gson fills these public fields from the JSON keys of the same names.
 */
package com.wellaren.data.model;

/** One article of a feed page, as the content web service sends it. */
public class Article {
	public String title;
	public String imageUrl;
	public boolean read;
}
