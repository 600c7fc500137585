/*
 * Stand-in for ActiveAndroid, written from this app's calls; not the real library.
 * It stores Model subclasses in Android's SQLite.
 */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * Opens the app's database. Tables are created on first use from the annotated Model classes.
 */
public final class ActiveAndroid {

	private static final String DATABASE_NAME = "Application.db";

	private static SQLiteOpenHelper sHelper;
	private static final Set<String> sCreatedTables = new HashSet<String>();

	private ActiveAndroid() {
	}

	public static synchronized void initialize(Context context) {
		if (sHelper != null) {
			sHelper.close();
		}
		sCreatedTables.clear();
		sHelper = new SQLiteOpenHelper(context.getApplicationContext(), DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** The open database, with the table of {@code info} created if it was not yet. */
	static synchronized SQLiteDatabase getDatabase(TableInfo info) {
		if (sHelper == null) {
			throw new IllegalStateException("ActiveAndroid.initialize(Context) was not called");
		}
		SQLiteDatabase db = sHelper.getWritableDatabase();
		if (sCreatedTables.add(info.getName())) {
			db.execSQL(info.createTableSql());
		}
		return db;
	}
}
