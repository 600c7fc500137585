/*
 * Part of the ActiveAndroid stand-in, written from this app's calls; not the real library.
 */
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one Model class: its name from @Table and its columns from the @Column fields,
 * plus the row id column {@link #ID}. Values always go through ContentValues.
 */
public final class TableInfo {

	public static final String ID = "Id";

	private static final Map<Class<?>, TableInfo> CACHE = new HashMap<Class<?>, TableInfo>();

	private final Class<? extends Model> type;
	private final String name;
	private final List<Field> fields = new ArrayList<Field>();

	private TableInfo(Class<? extends Model> type) {
		Table table = type.getAnnotation(Table.class);
		if (table == null) {
			throw new IllegalArgumentException(type.getName() + " has no @Table");
		}
		this.type = type;
		this.name = table.name();
		for (Class<?> c = type; c != Model.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(Column.class)) {
					field.setAccessible(true);
					sqlType(field);
					fields.add(field);
				}
			}
		}
	}

	public static synchronized TableInfo of(Class<? extends Model> type) {
		TableInfo info = CACHE.get(type);
		if (info == null) {
			info = new TableInfo(type);
			CACHE.put(type, info);
		}
		return info;
	}

	public String getName() {
		return name;
	}

	/** The open database, with this table in it. */
	public SQLiteDatabase database() {
		return ActiveAndroid.getDatabase(this);
	}

	String createTableSql() {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(name)
				.append("\" (\"").append(ID).append("\" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (Field field : fields) {
			sql.append(", \"").append(columnName(field)).append("\" ").append(sqlType(field));
		}
		return sql.append(")").toString();
	}

	ContentValues toValues(Model model) {
		ContentValues values = new ContentValues();
		try {
			for (Field field : fields) {
				String column = columnName(field);
				Object value = field.get(model);
				if (value == null) {
					values.putNull(column);
				} else if (value instanceof String) {
					values.put(column, (String) value);
				} else if (value instanceof Boolean) {
					values.put(column, ((Boolean) value) ? 1 : 0);
				} else if (value instanceof Double || value instanceof Float) {
					values.put(column, ((Number) value).doubleValue());
				} else {
					values.put(column, ((Number) value).longValue());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** A new object filled from the cursor's current row. */
	public <T extends Model> T fromCursor(Cursor cursor) {
		try {
			Constructor<? extends Model> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Model model = constructor.newInstance();
			model.mId = cursor.getLong(cursor.getColumnIndexOrThrow(ID));
			for (Field field : fields) {
				int index = cursor.getColumnIndexOrThrow(columnName(field));
				Class<?> t = field.getType();
				if (cursor.isNull(index)) {
					if (!t.isPrimitive()) {
						field.set(model, null);
					}
				} else if (t == String.class) {
					field.set(model, cursor.getString(index));
				} else if (t == int.class || t == Integer.class) {
					field.set(model, cursor.getInt(index));
				} else if (t == long.class || t == Long.class) {
					field.set(model, cursor.getLong(index));
				} else if (t == double.class || t == Double.class) {
					field.set(model, cursor.getDouble(index));
				} else if (t == float.class || t == Float.class) {
					field.set(model, cursor.getFloat(index));
				} else {
					field.set(model, cursor.getInt(index) != 0);
				}
			}
			@SuppressWarnings("unchecked")
			T result = (T) model;
			return result;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("cannot load " + type.getName(), e);
		}
	}

	private static String columnName(Field field) {
		// The annotation's name is used as given, while ActiveAndroid falls back to the field's
		// name when @Column gives no name.
		return field.getAnnotation(Column.class).name();
	}

	private static String sqlType(Field field) {
		Class<?> t = field.getType();
		if (t == String.class) {
			return "TEXT";
		}
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == boolean.class || t == Boolean.class) {
			return "INTEGER";
		}
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
			return "REAL";
		}
		// Only String, int, long, boolean, double, float and their boxed types are accepted;
		// ActiveAndroid also stores further field types, such as byte arrays, enums and references
		// to other models.
		throw new IllegalArgumentException("unsupported column type " + t + " of " + field);
	}
}
