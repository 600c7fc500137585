/*
 * Stand-in for ActiveAndroid's Delete, written from this app's calls; not the real library.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Delete().from(Type.class)...execute()} removes rows. */
public final class Delete {

	public From from(Class<? extends Model> type) {
		return new From(type, true);
	}
}
