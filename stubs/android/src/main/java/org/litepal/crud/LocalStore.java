// Stand-in for LitePal (org.litepal): the SQLite work behind LitePal and LitePalSupport.
package org.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Xml;

import org.litepal.annotation.Column;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One database per app, described by assets/litepal.xml: a table per mapped class, a column per
 * stored field, and an integer primary key "id". Opened on first use.
 */
public final class LocalStore {
    private static final String PRIMARY_KEY = "id";

    private static Context appContext;
    private static SQLiteDatabase db;
    // Mapped class name -> stored fields by column name
    private static final Map<String, Map<String, Field>> tables = new LinkedHashMap<>();

    private LocalStore() {
    }

    /** Remembers the context; a second call (a new Application) starts over. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
        if (db != null) {
            db.close();
            db = null;
        }
        tables.clear();
    }

    /** Inserts the model as a new row; false when SQLite refuses it. */
    public static synchronized boolean save(Object model) {
        Map<String, Field> fields = tableOf(model.getClass());
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> e : fields.entrySet()) {
                put(values, e.getKey(), e.getValue().get(model));
            }
            Field idField = idField(model.getClass());
            if (idField != null) {
                Object id = idField.get(model);
                // Unlike LitePal, this stub does not update an object that is already stored:
                // LitePal's save() updates the existing row when the object has been saved before.
                // Here the id read back from the first save is reused for a fresh insert, so
                // SQLite refuses the clash and a second save() of the same object returns false.
                if (id != null && ((Number) id).longValue() > 0) {
                    values.put(PRIMARY_KEY, ((Number) id).longValue());
                }
            }
            long rowId = db.insert(tableName(model.getClass()), null, values);
            if (rowId == -1) {
                return false;
            }
            if (idField != null) {
                setNumber(idField, model, rowId);
            }
            return true;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** All rows of the class's table, or only those with the given ids, in id order. */
    public static synchronized <T> List<T> findAll(Class<T> modelClass, long... ids) {
        Map<String, Field> fields = tableOf(modelClass);
        String selection = null;
        String[] args = null;
        if (ids != null && ids.length > 0) {
            StringBuilder in = new StringBuilder();
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                in.append(i == 0 ? "?" : ",?");
                args[i] = String.valueOf(ids[i]);
            }
            selection = PRIMARY_KEY + " IN (" + in + ")";
        }
        List<T> result = new ArrayList<>();
        Field idField = idField(modelClass);
        try (Cursor c = db.query(tableName(modelClass), null, selection, args, null, null, PRIMARY_KEY)) {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T row = ctor.newInstance();
                for (Map.Entry<String, Field> e : fields.entrySet()) {
                    int index = c.getColumnIndex(e.getKey());
                    if (index >= 0) {
                        read(c, index, e.getValue(), row);
                    }
                }
                if (idField != null) {
                    setNumber(idField, row, c.getLong(c.getColumnIndexOrThrow(PRIMARY_KEY)));
                }
                result.add(row);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + modelClass.getName() + " from a row", e);
        }
        return result;
    }

    // Stored fields of a mapped class; opens the database first
    private static Map<String, Field> tableOf(Class<?> modelClass) {
        if (db == null) {
            open();
        }
        Map<String, Field> fields = tables.get(modelClass.getName());
        if (fields == null) {
            throw new IllegalStateException(modelClass.getName() + " is not mapped in assets/litepal.xml");
        }
        return fields;
    }

    // Reads litepal.xml, opens the database and makes every mapped table and column exist
    private static void open() {
        if (appContext == null) {
            throw new IllegalStateException("LitePal.initialize(context) was not called");
        }
        String dbName = null;
        int version = 1;
        List<String> mappings = new ArrayList<>();
        try (InputStream in = appContext.getAssets().open("litepal.xml")) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("dbname".equals(tag)) {
                    dbName = parser.getAttributeValue(null, "value");
                } else if ("version".equals(tag)) {
                    version = Integer.parseInt(parser.getAttributeValue(null, "value").trim());
                } else if ("mapping".equals(tag)) {
                    mappings.add(parser.getAttributeValue(null, "class").trim());
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("cannot read assets/litepal.xml", e);
        }
        if (dbName == null || dbName.trim().isEmpty()) {
            throw new IllegalStateException("assets/litepal.xml names no dbname");
        }
        dbName = dbName.trim();
        if (!dbName.endsWith(".db")) {
            dbName += ".db";
        }

        db = appContext.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
        // Tables are created or given missing columns on every open, whatever the version. LitePal
        // changes the schema only when the version in litepal.xml changes. Here that version is
        // merely recorded afterwards, and no column or table is ever dropped.
        for (String className : mappings) {
            Class<?> modelClass;
            try {
                modelClass = Class.forName(className, false, appContext.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("litepal.xml maps a missing class " + className, e);
            }
            Map<String, Field> fields = storedFields(modelClass);
            createOrExtend(tableName(modelClass), fields);
            tables.put(className, fields);
        }
        if (db.getVersion() != version) {
            db.setVersion(version);
        }
    }

    // CREATE TABLE for a new table, ADD COLUMN for fields an older table lacks
    private static void createOrExtend(String table, Map<String, Field> fields) {
        Set<String> existing = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null)) {
            int nameIndex = c.getColumnIndexOrThrow("name");
            while (c.moveToNext()) {
                existing.add(c.getString(nameIndex).toLowerCase());
            }
        }
        if (existing.isEmpty()) {
            StringBuilder sql = new StringBuilder("CREATE TABLE \"").append(table)
                    .append("\" (").append(PRIMARY_KEY).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, Field> e : fields.entrySet()) {
                sql.append(", \"").append(e.getKey()).append("\" ").append(sqlType(e.getValue().getType()));
                Column column = e.getValue().getAnnotation(Column.class);
                if (column != null && column.unique()) {
                    sql.append(" UNIQUE");
                }
            }
            db.execSQL(sql.append(")").toString());
            return;
        }
        for (Map.Entry<String, Field> e : fields.entrySet()) {
            if (!existing.contains(e.getKey().toLowerCase())) {
                // SQLite cannot add a UNIQUE column to a table that exists
                db.execSQL("ALTER TABLE \"" + table + "\" ADD COLUMN \"" + e.getKey() + "\" "
                        + sqlType(e.getValue().getType()));
            }
        }
    }

    // Non-static, non-transient fields of supported types, up to LitePalSupport; "id" is the key
    private static Map<String, Field> storedFields(Class<?> modelClass) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (Class<?> k = modelClass; k != null && k != LitePalSupport.class && k != Object.class;
                k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
                        || sqlType(f.getType()) == null || f.getName().equalsIgnoreCase(PRIMARY_KEY)
                        || fields.containsKey(f.getName())) {
                    continue;
                }
                f.setAccessible(true);
                fields.put(f.getName(), f);
            }
        }
        return fields;
    }

    // A numeric field named "id" carries the row's primary key
    private static Field idField(Class<?> modelClass) {
        for (Class<?> k = modelClass; k != null && k != LitePalSupport.class && k != Object.class;
                k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                Class<?> t = f.getType();
                if (f.getName().equalsIgnoreCase(PRIMARY_KEY) && !Modifier.isStatic(f.getModifiers())
                        && (t == long.class || t == Long.class || t == int.class || t == Integer.class)) {
                    f.setAccessible(true);
                    return f;
                }
            }
        }
        return null;
    }

    private static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName();
    }

    /**
     * Only String, int/long, boolean and double/float fields are stored. LitePal also maps types
     * such as short, char, byte[] and java.util.Date, but this stub skips them silently, because
     * storedFields drops any field whose type gives null here.
     */
    private static String sqlType(Class<?> t) {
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
        return null;
    }

    private static void put(ContentValues values, String key, Object v) {
        if (v == null) {
            values.putNull(key);
        } else if (v instanceof String) {
            values.put(key, (String) v);
        } else if (v instanceof Integer) {
            values.put(key, (Integer) v);
        } else if (v instanceof Long) {
            values.put(key, (Long) v);
        } else if (v instanceof Boolean) {
            values.put(key, ((Boolean) v) ? 1 : 0);
        } else if (v instanceof Double) {
            values.put(key, (Double) v);
        } else if (v instanceof Float) {
            values.put(key, (Float) v);
        }
    }

    // A NULL leaves a primitive field at its constructor default
    private static void read(Cursor c, int index, Field f, Object row) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (c.isNull(index)) {
            if (!t.isPrimitive()) {
                f.set(row, null);
            }
            return;
        }
        if (t == String.class) {
            f.set(row, c.getString(index));
        } else if (t == int.class || t == Integer.class) {
            f.set(row, c.getInt(index));
        } else if (t == long.class || t == Long.class) {
            f.set(row, c.getLong(index));
        } else if (t == boolean.class || t == Boolean.class) {
            f.set(row, c.getInt(index) != 0);
        } else if (t == double.class || t == Double.class) {
            f.set(row, c.getDouble(index));
        } else if (t == float.class || t == Float.class) {
            f.set(row, c.getFloat(index));
        }
    }

    private static void setNumber(Field f, Object model, long value) throws IllegalAccessException {
        Class<?> t = f.getType();
        if (t == int.class || t == Integer.class) {
            f.set(model, (int) value);
        } else {
            f.set(model, value);
        }
    }
}
