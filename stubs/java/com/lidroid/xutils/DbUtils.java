// Small working replacement of xUtils' DbUtils over android.database.sqlite: one table per entity class (named
// from the class), one column per non-static field of a plain type (String, numbers, booleans as 1/0; other
// fields such as lists are not stored), the @Id field (or a field named id) as primary key. A table is
// created on first use. Values go to SQLite as bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

	public static class DaoConfig {
		final Context context;
		String dbName = "xUtils.db";
		int dbVersion = 1;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}
	}

	/** One instance per database file. */
	private static final Map<String, DbUtils> instances = new HashMap<String, DbUtils>();

	/** Opens (or creates) the database named in config and records its version. */
	public static synchronized DbUtils create(DaoConfig config) {
		String path = config.context.getDatabasePath(config.dbName).getPath();
		DbUtils db = instances.get(path);
		if (db == null || !db.database.isOpen()) {
			db = new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
			instances.put(path, db);
		}
		// A version change only records the new number here: no upgrade listener runs and no
		// tables are dropped, as xUtils can do when the stored version differs.
		if (db.database.getVersion() != config.dbVersion) db.database.setVersion(config.dbVersion);
		return db;
	}

	private final SQLiteDatabase database;
	private final Set<Class<?>> created = new HashSet<Class<?>>();

	private DbUtils(SQLiteDatabase database) {
		this.database = database;
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		synchronized (created) {
			if (created.contains(entityType)) return;
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table(entityType)).append(" (");
			Field id = idField(entityType);
			String sep = "";
			for (Field f : columns(entityType)) {
				sql.append(sep).append('"').append(f.getName()).append("\" ").append(sqlType(f.getType()));
				if (f.equals(id)) sql.append(" PRIMARY KEY");
				sep = ", ";
			}
			sql.append(')');
			try {
				database.execSQL(sql.toString());
			} catch (RuntimeException e) {
				throw new DbException(e);
			}
			created.add(entityType);
		}
	}

	/** Inserts entity, or replaces the row with the same id. */
	public void saveOrUpdate(Object entity) throws DbException {
		write(entity, idField(entity.getClass()) != null ? SQLiteDatabase.CONFLICT_REPLACE : SQLiteDatabase.CONFLICT_ABORT);
	}

	/** Inserts entity; fails when a row with its id already exists. */
	public void save(Object entity) throws DbException {
		write(entity, SQLiteDatabase.CONFLICT_ABORT);
	}

	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> entityType = selector.getEntityType();
		createTableIfNotExist(entityType);
		// With no rows this returns an empty list, and it creates the table if it is missing,
		// whereas xUtils returns null when the table does not exist yet.
		return query(entityType, "SELECT * FROM " + table(entityType) + selector.getClauses(), selector.getArgs());
	}

	/** The row whose id equals idValue, or null. */
	public <T> T findById(Class<T> entityType, Object idValue) throws DbException {
		Field id = requireId(entityType);
		createTableIfNotExist(entityType);
		List<T> rows = query(entityType, "SELECT * FROM " + table(entityType) + " WHERE \"" + id.getName() + "\" = ? LIMIT 1",
				new String[] { String.valueOf(idValue) });
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Deletes the row with entity's id. */
	public void delete(Object entity) throws DbException {
		Class<?> entityType = entity.getClass();
		Field id = requireId(entityType);
		Object idValue = get(id, entity);
		if (idValue == null) throw new DbException("the id of " + entity + " is null");
		createTableIfNotExist(entityType);
		try {
			database.delete(table(entityType), "\"" + id.getName() + "\" = ?", new String[] { String.valueOf(idValue) });
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		createTableIfNotExist(entityType);
		try {
			database.delete(table(entityType), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Deletes the rows of entityType that whereBuilder matches. */
	public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
		createTableIfNotExist(entityType);
		Selector rows = Selector.from(entityType).where(whereBuilder);
		try {
			database.execSQL("DELETE FROM " + table(entityType) + rows.getClauses(), rows.getArgs());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	private void write(Object entity, int conflict) throws DbException {
		Class<?> entityType = entity.getClass();
		createTableIfNotExist(entityType);
		ContentValues values = new ContentValues();
		for (Field f : columns(entityType)) {
			Object v = get(f, entity);
			if (v == null) values.putNull(f.getName());
			else if (v instanceof Boolean) values.put(f.getName(), (Boolean) v ? 1L : 0L);
			else if (v instanceof Double || v instanceof Float) values.put(f.getName(), ((Number) v).doubleValue());
			else if (v instanceof Number) values.put(f.getName(), ((Number) v).longValue());
			else values.put(f.getName(), v.toString());
		}
		try {
			database.insertWithOnConflict(table(entityType), null, values, conflict);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> List<T> query(Class<?> entityType, String sql, String[] args) throws DbException {
		List<T> rows = new ArrayList<T>();
		List<Field> fields = columns(entityType);
		try {
			Cursor c = database.rawQuery(sql, args);
			try {
				while (c.moveToNext()) {
					Object entity = newInstance(entityType);
					for (Field f : fields) {
						int i = c.getColumnIndex(f.getName());
						if (i >= 0) set(f, entity, c, i);
					}
					rows.add((T) entity);
				}
			} finally {
				c.close();
			}
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
		return rows;
	}

	private static String table(Class<?> entityType) {
		return '"' + entityType.getName().replace('.', '_').replace('$', '_') + '"';
	}

	/** The stored fields: non-static, non-transient fields of a plain type, the class's own and its superclasses'. */
	private static List<Field> columns(Class<?> entityType) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = entityType; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || sqlType(f.getType()) == null) continue;
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	/** The field marked @Id, else a field named id (or _id), else null (then rows have no key). */
	private static Field idField(Class<?> entityType) {
		Field named = null;
		for (Field f : columns(entityType)) {
			if (f.isAnnotationPresent(Id.class)) return f;
			if (named == null && (f.getName().equalsIgnoreCase("id") || f.getName().equals("_id"))) named = f;
		}
		return named;
	}

	private static Field requireId(Class<?> entityType) throws DbException {
		Field id = idField(entityType);
		if (id == null) throw new DbException(entityType.getName() + " has no id field");
		return id;
	}

	private static String sqlType(Class<?> t) {
		if (t == String.class) return "TEXT";
		if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == boolean.class || t == Boolean.class) return "INTEGER";
		if (t == double.class || t == Double.class || t == float.class || t == Float.class) return "REAL";
		return null;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void set(Field f, Object entity, Cursor c, int i) throws DbException {
		Class<?> t = f.getType();
		if (c.isNull(i) && !t.isPrimitive()) return;
		Object v;
		if (t == String.class) v = c.getString(i);
		else if (t == int.class || t == Integer.class) v = c.getInt(i);
		else if (t == long.class || t == Long.class) v = c.getLong(i);
		else if (t == boolean.class || t == Boolean.class) v = c.getInt(i) != 0;
		else if (t == double.class || t == Double.class) v = c.getDouble(i);
		else v = c.getFloat(i);
		try {
			f.set(entity, v);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static Object newInstance(Class<?> entityType) throws DbException {
		try {
			Constructor<?> ctor = entityType.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		}
	}
}
