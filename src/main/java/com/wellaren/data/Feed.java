/*
 * Holds one row of the Feed table: setters fill it from other packages, and DataManager.insertFeed
 * reads the package-private fields directly. The favicon URL also yields the name under which
 * FavIconManager keeps the icon file.
 */
package com.wellaren.data;

import com.wellaren.util.HashUtils;

/** A feed the user added, linked to its Module by moduleId. */
public class Feed {
	long moduleId;
	String guid;
	String link;
	String title;
	String favIcon;
	boolean isTextRTL;
	boolean isCreatedByUser;

	public void setModuleId(long moduleId) {
		this.moduleId = moduleId;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFavIcon(String favIcon) {
		this.favIcon = favIcon;
	}

	public void setIsTextRTL(boolean isTextRTL) {
		this.isTextRTL = isTextRTL;
	}

	public void setIsCreatedByUser(boolean isCreatedByUser) {
		this.isCreatedByUser = isCreatedByUser;
	}

	public String getFavIconUrl() {
		return favIcon;
	}

	/** The name the favicon is kept under: the hash of its URL, or null without one. */
	public String getFavIconUrlMD5() {
		// getBytes() encodes the URL with the platform's default charset before hashing.
		return favIcon == null ? null : HashUtils.hash(favIcon.getBytes());
	}
}
