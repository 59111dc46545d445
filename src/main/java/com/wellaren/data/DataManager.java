/*
 * Owns a SQLite database with three tables, Module, Feed and Forum, where Feed and Forum rows
 * point back to a module through ModuleId. The open helper creates the tables on first open and
 * seeds Module with the start modules given to the constructor; later opens leave the stored rows
 * alone. Reads go through queryModules, which maps only the five columns in MODULE_COLUMNS back
 * into Module objects, so the other fields of a read module keep their defaults. Each write asks
 * the helper for the writable database and runs one statement.
 */
package com.wellaren.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the modules and the feeds and forums behind them in SQLite. A new database starts with
 * the modules that the app's config names.
 */
public final class DataManager extends SQLiteOpenHelper {
	/**
	 * Order matters: queryModules reads these columns by index 0 to 4, and splitting on a comma
	 * and a space turns the string into the column array.
	 */
	private static final String MODULE_COLUMNS = "ModuleId, Type, Name, Guid, IsAdded";
	/**
	 * Used only by onCreate, which runs once, when the database file does not yet exist.
	 */
	private final List<Module> startModules;

	public DataManager(Context context, List<Module> startModules) {
		// Version 1: onUpgrade is only called when this number rises above the stored version.
		super(context, "modules.db", null, 1);
		this.startModules = startModules;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE Module (ModuleId INTEGER PRIMARY KEY AUTOINCREMENT, Type TEXT, Name TEXT,"
				+ " GroupName TEXT, SortOrder INTEGER, Guid TEXT, Icon TEXT, IsCheckable INTEGER,"
				+ " IsExplorable INTEGER, IsAdded INTEGER, IsCreatedByUser INTEGER)");
		db.execSQL("CREATE TABLE Feed (FeedId INTEGER PRIMARY KEY AUTOINCREMENT, ModuleId INTEGER, Guid TEXT,"
				+ " Link TEXT, Title TEXT, FavIcon TEXT, IsTextRTL INTEGER, IsCreatedByUser INTEGER)");
		db.execSQL("CREATE TABLE Forum (ForumId INTEGER PRIMARY KEY AUTOINCREMENT, ModuleId INTEGER, Guid TEXT,"
				+ " Link TEXT, IsTextRTL INTEGER, IsOpenLinkExtBrowser INTEGER, IsViewImageOnTouch INTEGER,"
				+ " IsCreatedByUser INTEGER)");
		// Seeds through the db passed in, because asking the helper for a database from inside
		// onCreate is refused as a recursive call. An insert that throws makes creation fail and
		// roll back.
		for (Module module : startModules) {
			insertModule(db, module);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** The module of type Explore, or null. */
	public Module getExploreModule() {
		// Rows are ordered by SortOrder then ModuleId, so with several Explore rows the one with
		// the lowest SortOrder is returned.
		List<Module> modules = queryModules("Type = ?", "Explore");
		return modules.isEmpty() ? null : modules.get(0);
	}

	public List<Module> getModules() {
		// A null selection with no arguments returns every row, added or not; MainActivity filters
		// on getIsAdded.
		return queryModules(null);
	}

	public List<Module> getModulesByGuid(String guid) {
		return queryModules("Guid = ?", guid);
	}

	public void updateModuleIsAdded(long moduleId, boolean isAdded) {
		ContentValues values = new ContentValues();
		// SQLite keeps the boolean as 1 or 0, which matches the != 0 test in queryModules.
		values.put("IsAdded", isAdded);
		// A moduleId with no row updates nothing and raises no error.
		getWritableDatabase().update("Module", values, "ModuleId = ?", new String[] { String.valueOf(moduleId) });
	}

	/** Stores the module and gives it the id it was stored under. */
	public void insertModule(Module module) {
		insertModule(getWritableDatabase(), module);
	}

	public void insertFeed(Feed feed) {
		ContentValues values = new ContentValues();
		values.put("ModuleId", feed.moduleId);
		values.put("Guid", feed.guid);
		values.put("Link", feed.link);
		values.put("Title", feed.title);
		values.put("FavIcon", feed.favIcon);
		values.put("IsTextRTL", feed.isTextRTL);
		values.put("IsCreatedByUser", feed.isCreatedByUser);
		// insertOrThrow raises an SQLException when the row cannot be written instead of returning
		// -1.
		getWritableDatabase().insertOrThrow("Feed", null, values);
	}

	public void insertForum(Forum forum) {
		ContentValues values = new ContentValues();
		values.put("ModuleId", forum.moduleId);
		values.put("Guid", forum.guid);
		values.put("Link", forum.link);
		values.put("IsTextRTL", forum.isTextRTL);
		values.put("IsOpenLinkExtBrowser", forum.isOpenLinkExtBrowser);
		values.put("IsViewImageOnTouch", forum.isViewImageOnTouch);
		values.put("IsCreatedByUser", forum.isCreatedByUser);
		getWritableDatabase().insertOrThrow("Forum", null, values);
	}

	/** The link of the forum stored for the module, or null. */
	public String getForumLink(long moduleId) {
		// Only the first matching row's link is read.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT Link FROM Forum WHERE ModuleId = ?",
				new String[] { String.valueOf(moduleId) });
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			// The cursor is closed even when reading throws.
			cursor.close();
		}
	}

	/**
	 * Static and taking the db, so onCreate can seed through the database being created and
	 * insertModule(Module) can go through the writable one.
	 */
	private static void insertModule(SQLiteDatabase db, Module module) {
		ContentValues values = new ContentValues();
		values.put("Type", module.type);
		values.put("Name", module.name);
		values.put("GroupName", module.groupName);
		values.put("SortOrder", module.sortOrder);
		values.put("Guid", module.guid);
		values.put("Icon", module.icon);
		values.put("IsCheckable", module.isCheckable);
		values.put("IsExplorable", module.isExplorable);
		values.put("IsAdded", module.isAdded);
		values.put("IsCreatedByUser", module.isCreatedByUser);
		// insertOrThrow returns the new AUTOINCREMENT row id. Writing it back lets the caller use
		// the same object's id for Feed or Forum rows right away.
		module.moduleId = db.insertOrThrow("Module", null, values);
	}

	private List<Module> queryModules(String selection, String... args) {
		List<Module> modules = new ArrayList<Module>();
		// ModuleId breaks ties, so rows with equal SortOrder come back in the order they were
		// inserted.
		Cursor cursor = getReadableDatabase().query("Module", MODULE_COLUMNS.split(", "), selection, args, null, null,
				"SortOrder, ModuleId");
		try {
			while (cursor.moveToNext()) {
				Module module = new Module();
				module.moduleId = cursor.getLong(0);
				module.type = cursor.getString(1);
				module.name = cursor.getString(2);
				module.guid = cursor.getString(3);
				// SQLite keeps booleans as integers, so any non-zero value reads as added.
				module.isAdded = cursor.getInt(4) != 0;
				modules.add(module);
			}
		} finally {
			cursor.close();
		}
		return modules;
	}
}
