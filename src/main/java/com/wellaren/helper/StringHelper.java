/*
 * Turns stored or fetched HTML snippets into display text; a null input gives an empty string.
 */
package com.wellaren.helper;

import android.content.Context;
import android.text.Html;

public final class StringHelper {

	private StringHelper() {
	}

	/** The text as it is shown: HTML entities and tags turned into plain text, trimmed. */
	public static String formatText(Context context, String text) {
		return text == null ? "" : Html.fromHtml(text).toString().trim();
	}
}
