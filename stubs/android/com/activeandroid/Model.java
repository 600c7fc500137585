/*
 * Stand-in for ActiveAndroid's Model, written from this app's calls; not the real library.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * A stored object: subclasses carry @Table and @Column. save() inserts a new row or updates
 * the object's row and returns the row id; delete() removes the row.
 */
public abstract class Model {

	Long mId;

	public final Long save() {
		TableInfo info = TableInfo.of(getClass());
		SQLiteDatabase db = info.database();
		ContentValues values = info.toValues(this);
		if (mId != null && db.update("\"" + info.getName() + "\"", values,
				"\"" + TableInfo.ID + "\" = ?", new String[] { mId.toString() }) > 0) {
			return mId;
		}
		if (mId != null) {
			values.put(TableInfo.ID, mId);
		}
		mId = db.insertOrThrow("\"" + info.getName() + "\"", null, values);
		return mId;
	}

	public final void delete() {
		if (mId == null) {
			return;
		}
		TableInfo info = TableInfo.of(getClass());
		info.database().delete("\"" + info.getName() + "\"", "\"" + TableInfo.ID + "\" = ?",
				new String[] { mId.toString() });
		mId = null;
	}
}
