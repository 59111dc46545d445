/*
 * Holds one row of the Module table. DataManager writes it with all fields but reads it back with
 * only moduleId, type, name, guid and isAdded filled. moduleId has no setter: it is set only by
 * DataManager, on insert or on read. MainActivity compares type against the strings Forum, Feed
 * and List to choose how the module opens.
 */
package com.wellaren.data;

/**
 * A module the user can add: a feed, a forum, a list or the explore screens. guid ties it to
 * the Feed or Forum stored for it.
 */
public class Module {
	long moduleId;
	String type;
	String name;
	String groupName;
	int sortOrder;
	String guid;
	String icon;
	boolean isCheckable;
	boolean isExplorable;
	boolean isAdded;
	boolean isCreatedByUser;

	public long getModuleId() {
		return moduleId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsCheckable(boolean isCheckable) {
		this.isCheckable = isCheckable;
	}

	public void setIsExplorable(boolean isExplorable) {
		this.isExplorable = isExplorable;
	}

	public boolean getIsAdded() {
		return isAdded;
	}

	public void setIsAdded(boolean isAdded) {
		this.isAdded = isAdded;
	}

	public void setIsCreatedByUser(boolean isCreatedByUser) {
		this.isCreatedByUser = isCreatedByUser;
	}
}
