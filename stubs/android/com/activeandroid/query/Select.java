/*
 * Stand-in for ActiveAndroid's Select, written from this app's calls; not the real library.
 */
package com.activeandroid.query;

import com.activeandroid.Model;

/** {@code new Select().from(Type.class)...execute()} reads rows as objects. */
public final class Select {

	public From from(Class<? extends Model> type) {
		return new From(type, false);
	}
}
