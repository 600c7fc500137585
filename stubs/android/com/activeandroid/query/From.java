/*
 * Stand-in for ActiveAndroid's From, written from this app's calls; not the real library.
 */
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one table, narrowed by where(clause, args) with "?" placeholders (the args are
 * passed as selection arguments) and ordered by orderBy. execute() runs the Select or Delete.
 */
public final class From {

	private final Class<? extends Model> type;
	private final boolean delete;
	private String where;
	private String[] whereArgs;
	private String orderBy;

	From(Class<? extends Model> type, boolean delete) {
		this.type = type;
		this.delete = delete;
	}

	public From where(String clause, Object... args) {
		where = clause;
		whereArgs = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			whereArgs[i] = String.valueOf(args[i]);
		}
		return this;
	}

	public From orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	/** The selected objects (a new mutable list); for a Delete, an empty list after deleting. */
	public <T extends Model> List<T> execute() {
		return run(null);
	}

	/** The first selected object, or null. */
	public <T extends Model> T executeSingle() {
		List<T> rows = run("1");
		return rows.isEmpty() ? null : rows.get(0);
	}

	private <T extends Model> List<T> run(String limit) {
		TableInfo info = TableInfo.of(type);
		SQLiteDatabase db = info.database();
		List<T> rows = new ArrayList<T>();
		if (delete) {
			db.delete("\"" + info.getName() + "\"", where, whereArgs);
			return rows;
		}
		Cursor cursor = db.query("\"" + info.getName() + "\"", null, where, whereArgs, null, null,
				orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				T row = info.fromCursor(cursor);
				rows.add(row);
			}
		} finally {
			cursor.close();
		}
		return rows;
	}
}
