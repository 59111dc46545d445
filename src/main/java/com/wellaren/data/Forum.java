/*
 * Holds one row of the Forum table: setters fill it from other packages, and
 * DataManager.insertForum reads the package-private fields directly. Its link is what
 * DataManager.getForumLink finds again through moduleId when MainActivity opens the forum.
 */
package com.wellaren.data;

/** A forum site the user added, linked to its Module by moduleId. */
public class Forum {
	long moduleId;
	String guid;
	String link;
	boolean isTextRTL;
	boolean isOpenLinkExtBrowser;
	boolean isViewImageOnTouch;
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

	public void setIsTextRTL(boolean isTextRTL) {
		this.isTextRTL = isTextRTL;
	}

	public void setIsOpenLinkExtBrowser(boolean isOpenLinkExtBrowser) {
		this.isOpenLinkExtBrowser = isOpenLinkExtBrowser;
	}

	public void setIsViewImageOnTouch(boolean isViewImageOnTouch) {
		this.isViewImageOnTouch = isViewImageOnTouch;
	}

	public void setIsCreatedByUser(boolean isCreatedByUser) {
		this.isCreatedByUser = isCreatedByUser;
	}
}
