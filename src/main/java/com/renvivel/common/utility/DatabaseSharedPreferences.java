/*
 * Implements Android's SharedPreferences on top of a per-name SQLite database, with one shared
 * instance per database name. Edits collect in an editor. Commit or apply moves them at once into
 * an in-memory overlay that readers check before the database, then queues a task on a single
 * background thread that writes them in one transaction. Reads take the read lock and combine the
 * overlay, a pending-clear flag and database lookups, while commits take the write lock to publish
 * the overlay and a sequence number. When the newest queued commit finishes, the overlay and the
 * clear flag are dropped, so readers go back to the database alone.
 */
package com.renvivel.common.utility;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvivel.common.PfCommons;
import com.renvivel.common.concurrent.NamedThreadFactory;
import com.renvivel.common.concurrent.Threads;
import com.renvivel.common.guava.MoreFutures;
import com.google.common.base.Optional;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class DatabaseSharedPreferences implements SharedPreferences
{
    /**
     * One instance per database name, kept without any size or expiry bound. This matters because
     * the overlay, the clear flag and the locks live in the instance: two instances over the same
     * file would not see each other's pending writes.
     */
    private static final LoadingCache<String, DatabaseSharedPreferences> cache = CacheBuilder.newBuilder()
            .build(new CacheLoader<String, DatabaseSharedPreferences>()
            {
                @Override
                public DatabaseSharedPreferences load(String key)
                {
                    return new DatabaseSharedPreferences(key);
                }
            });
    /**
     * Shared by every instance, so commits from all databases run one at a time in the order they
     * were submitted. The sequence check in CommitCallable relies on this ordering.
     */
    private static final Executor executor = Executors.newSingleThreadExecutor(
            NamedThreadFactory.withName("DatabaseSharedPreferences"));
    /**
     * Tombstone stored in the overlay and in pending writes to mark a removed key. It is compared
     * by identity, so it can never collide with a real value.
     */
    private static final Object NULL_VALUE = new Object();
    private final DatabaseHelper dbHelper;
    /**
     * Fair mode, so a waiting commit is not starved by a steady stream of readers. Both
     * valuesInMemory and pendingClear are guarded by this lock.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    private final Lock readLock = rwLock.readLock();
    private final Lock writeLock = rwLock.writeLock();
    /**
     * Holds edits that have been committed or applied but may not yet be in the database. A key
     * here overrides the database row, and a NULL_VALUE entry hides it.
     */
    private final Map<String, /* value */ Object> valuesInMemory = new HashMap<>();
    /**
     * True from the moment a clear is committed until the commit that carries it, or a later one,
     * finishes. While it is set, database rows count as absent.
     */
    private boolean pendingClear = false;
    /**
     * Incremented under the write lock on each commit. A finishing commit drops the overlay only
     * if its own number is still the latest.
     */
    private long commitSequence = 0;

    private DatabaseSharedPreferences(String databaseName)
    {
        // The database file is named by the given name and opened against the application context,
        // so an instance does not hold on to any caller's Context.
        this.dbHelper = new DatabaseHelper(
                PfCommons.getApplicationContext(), Objects.requireNonNull(databaseName));
    }

    /**
     * Returns the shared instance for this name, building it on first use. A null name fails here,
     * because the cache rejects null keys.
     */
    public static DatabaseSharedPreferences create(String name)
    {
        return cache.getUnchecked(name);
    }

    @Override
    public final Map<String, ?> getAll()
    {
        // Called before any lock or database access. The same check is made at the start of every
        // read method.
        Threads.assertWorkerThread();
        readLock.lock();
        try
        {
            // The database is the base layer and the overlay is applied on top: NULL_VALUE deletes
            // a key, anything else replaces it. For example, db {a=1, b=2} with overlay {b=NULL,
            // c=3} gives {a=1, c=3}. While a clear is pending, the database rows are logically gone
            // even if not yet deleted, so the base is empty.
            final Map<String, Object> result = pendingClear ? new HashMap<>() : new HashMap<>(dbHelper.readAll());
            for (final Map.Entry<String, Object> entry : valuesInMemory.entrySet())
            {
                final String k = entry.getKey();
                final Object v;
                if ((v = entry.getValue()) == NULL_VALUE)
                {
                    result.remove(k);
                } else
                {
                    result.put(k, v);
                }
            }
            return result;
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final boolean contains(String key)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            // After a clear, only keys written in the overlay since then can exist, so the
            // database is not consulted.
            if (pendingClear)
            {
                return valuesInMemory.containsKey(key) && (valuesInMemory.get(key) != NULL_VALUE);
            } else
            {
                if (valuesInMemory.containsKey(key))
                {
                    // A NULL_VALUE entry means the key was removed but the removal may not be
                    // written yet. That has to win over a row still in the database.
                    return valuesInMemory.get(key) != NULL_VALUE;
                } else
                {
                    return dbHelper.containsKey(key);
                }
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final boolean getBoolean(String key, boolean defValue)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            // The same three-step lookup is used by every typed getter below. First, while a clear
            // is pending, a key missing from the overlay returns the default. Next, an overlay
            // entry decides the result, with NULL_VALUE giving the default. Only otherwise is the
            // database row read.
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValue;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                // Overlay values are stored boxed, so a key put with another type fails on this
                // cast with ClassCastException. The database path fails with TypeMismatchException
                // instead. For example, putInt then getBoolean on the same key throws
                // ClassCastException.
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (boolean) Objects.requireNonNull(v) : defValue;
            } else
            {
                return dbHelper.readBoolean(key, defValue);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final float getFloat(String key, float defValue)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValue;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                // Unboxing cast: an overlay entry written by putInt or putLong fails here, because
                // a Float is required.
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (float) Objects.requireNonNull(v) : defValue;
            } else
            {
                return dbHelper.readFloat(key, defValue);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final int getInt(String key, int defValue)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValue;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                // Only an Integer passes. A value stored by putLong is not narrowed.
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (int) Objects.requireNonNull(v) : defValue;
            } else
            {
                return dbHelper.readInt(key, defValue);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final long getLong(String key, long defValue)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValue;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                // Only a Long passes. A value written by putInt is an Integer and throws.
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (long) Objects.requireNonNull(v) : defValue;
            } else
            {
                return dbHelper.readLong(key, defValue);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final String getString(String key, String defValue)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValue;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                // A null String is never stored in the overlay, because putString turns null into
                // NULL_VALUE.
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (String) v : defValue;
            } else
            {
                return dbHelper.readString(key, defValue);
            }
        } finally
        {
            readLock.unlock();
        }
    }

    @Override
    public final Set<String> getStringSet(String key, Set<String> defValues)
    {
        Threads.assertWorkerThread();
        key = Objects.requireNonNull(key);

        readLock.lock();
        try
        {
            if (pendingClear && !valuesInMemory.containsKey(key))
            {
                return defValues;
            }
            if (valuesInMemory.containsKey(key))
            {
                final Object v;
                //noinspection unchecked
                return (v = valuesInMemory.get(key)) != NULL_VALUE ? (Set<String>) v : defValues;
            } else
            {
                // The database path builds a new set from the stored JSON on every call.
                return dbHelper.readStringSet(key, defValues);
            }
        } finally
        {
            readLock.unlock();
        }
    }


    @Override
    public final Editor edit()
    {
        // Each call gets an independent editor with its own pending map. Nothing is shared until
        // commit or apply.
        return new EditorImpl();
    }

    @Override
    public final void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        // Change listeners are not supported, and registering one throws rather than silently
        // never firing.
        throw new UnsupportedOperationException();
    }

    @Override
    public final void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener)
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Stores each preference as one row: key, value rendered as text, and a type tag. Reads check
     * the tag against the requested type.
     */
    static final class DatabaseHelper extends SQLiteOpenHelper
    {
        private static final Gson gson = new GsonBuilder().create();
        private static final String TABLE_NAME = "KeyValuePair";
        private static final String KEY = "KeyString";
        private static final String VALUE_STRING = "ValueString";
        private static final String VALUE_TYPE = "ValueType";
        private static final String TYPE_STRING = "String";
        private static final String TYPE_INT = "int";
        private static final String TYPE_LONG = "long";
        private static final String TYPE_FLOAT = "float";
        private static final String TYPE_BOOLEAN = "boolean";
        private static final String TYPE_SET_STRING = "Set<String>";
        private static final Type setType = new TypeToken<Set<String>>()
        {
        }.getType();
        private static final String[] allColumns = {KEY, VALUE_STRING, VALUE_TYPE};
        private static final String[] keyColumn = {KEY};
        private static final String[] valueColumns = {VALUE_STRING, VALUE_TYPE};

        DatabaseHelper(Context context, String fileName)
        {
            // Fixed at version 1 and onUpgrade is empty, so the table created by onCreate is the
            // only schema.
            super(context, fileName, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase database)
        {
            // The key is the primary key, so each key has at most one row. putValue relies on this
            // to overwrite.
            database.execSQL(
                    "CREATE TABLE " + TABLE_NAME + "(" +
                            KEY + " TEXT PRIMARY KEY NOT NULL," +
                            VALUE_STRING + " TEXT NOT NULL," +
                            VALUE_TYPE + " TEXT NOT NULL" + ");");
            database.execSQL("CREATE INDEX " + KEY + "Index ON " + TABLE_NAME + "(" + KEY + ")");
        }

        @Override
        public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
        {
        }

        /**
         * Returns false instead of throwing when the delete fails. The error is logged.
         */
        boolean clearAll()
        {
            final SQLiteDatabase db = getWritableDatabase();
            boolean success = false;
            db.beginTransaction();
            try
            {
                // A null where clause deletes every row in the table.
                db.delete(TABLE_NAME, null, null);
                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable e)
            {
                Log.e("DatabaseSharedPreferences", "clear", e);
            } finally
            {
                db.endTransaction();
            }
            return success;
        }

        boolean removeKey(String key)
        {
            final SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            boolean success = false;
            try
            {
                // Removing a key that has no row still counts as success.
                db.delete(TABLE_NAME, KEY + "=?", new String[]{key});
                db.setTransactionSuccessful();
                success = true;
            } catch (Throwable th)
            {
                Log.e("DatabaseSharedPreferences", "remove key=" + key, th);
            } finally
            {
                db.endTransaction();
            }
            return success;
        }

        /**
         * Used by every write method. It serializes the value to text beforehand and returns false
         * on any failure.
         */
        private boolean putValue(String key, String value, String type)
        {
            final ContentValues contentValues = new ContentValues();
            contentValues.put(KEY, key);
            contentValues.put(VALUE_STRING, value);
            contentValues.put(VALUE_TYPE, type);

            final SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try
            {
                // CONFLICT_REPLACE turns this into an upsert on the primary key: writing an
                // existing key replaces its row, whatever type it had before. The call returns -1
                // when the insert fails.
                long row = db.insertWithOnConflict(TABLE_NAME, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
                db.setTransactionSuccessful();
                return row != -1;
            } catch (Throwable th)
            {
                Log.e("DatabaseSharedPreferences",
                        "putDataToDb" + " key=" + key + ", value=" + value + ", type=" + type, th);
            } finally
            {
                db.endTransaction();
            }
            return false;
        }

        /**
         * Returns absent when no row exists. It throws TypeMismatchException when a row exists
         * under another type tag: for example, a row tagged "int" read as "long" fails with "int
         * cannot be converted to long".
         */
        private Optional<String> getValueString(String key, String type)
        {
            final SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try
            {
                cursor = db.query(TABLE_NAME, valueColumns, KEY + "=?", new String[]{key}, null, null, null, null);
                if (cursor.moveToFirst() && cursor.getCount() > 0)
                {
                    final int typeIndex = cursor.getColumnIndexOrThrow(VALUE_TYPE);
                    final String valueType = cursor.getString(typeIndex);
                    if (!type.equals(valueType))
                    {
                        throw new TypeMismatchException(valueType, type);
                    }
                    final int index = cursor.getColumnIndexOrThrow(VALUE_STRING);
                    return Optional.of(cursor.getString(index));
                } else
                {
                    return Optional.absent();
                }
            } catch (NullPointerException | TypeMismatchException e)
            {
                throw e;
            } catch (Throwable th)
            {
                Log.e("DatabaseSharedPreferences", "getValueString key=" + key + ", type=" + type, th);
                return Optional.absent();
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }

        /**
         * A null value deletes the row instead of storing a null. This matches the NOT NULL column
         * and the overlay's tombstone.
         */
        boolean writeString(String key, String value)
        {
            if (value == null)
            {
                return removeKey(key);
            } else
            {
                return putValue(key, value, TYPE_STRING);
            }
        }

        boolean writeStringSet(String key, Set<String> values)
        {
            if (values == null)
            {
                return removeKey(key);
            } else
            {
                // Sets are stored as JSON text with the type tag "Set<String>". readStringSet and
                // readAll parse it back into a new set.
                return putValue(key, gson.toJson(values, setType), TYPE_SET_STRING);
            }
        }

        boolean writeInt(String key, int value)
        {
            return putValue(key, Integer.toString(value), TYPE_INT);
        }

        boolean writeLong(String key, long value)
        {
            return putValue(key, Long.toString(value), TYPE_LONG);
        }

        boolean writeFloat(String key, float value)
        {
            // Float.toString and Float.parseFloat round-trip exactly, so a stored float reads back
            // as the same value.
            return putValue(key, Float.toString(value), TYPE_FLOAT);
        }

        boolean writeBoolean(String key, boolean value)
        {
            return putValue(key, Boolean.toString(value), TYPE_BOOLEAN);
        }

        String readString(String key, String defValue)
        {
            final Optional<String> opt = getValueString(key, TYPE_STRING);
            return opt.isPresent() ? opt.get() : defValue;
        }

        Set<String> readStringSet(String key, Set<String> defValues)
        {
            final Optional<String> opt = getValueString(key, TYPE_SET_STRING);
            return opt.isPresent() ? gson.fromJson(opt.get(), setType) : defValues;
        }

        int readInt(String key, int defValue)
        {
            final Optional<String> opt = getValueString(key, TYPE_INT);
            // Parsing happens after getValueString returns, so malformed stored text throws
            // NumberFormatException to the caller instead of yielding the default.
            return opt.isPresent() ? Integer.parseInt(opt.get()) : defValue;
        }

        long readLong(String key, long defValue)
        {
            final Optional<String> opt = getValueString(key, TYPE_LONG);
            return opt.isPresent() ? Long.parseLong(opt.get()) : defValue;
        }

        float readFloat(String key, float defValue)
        {
            final Optional<String> opt = getValueString(key, TYPE_FLOAT);
            return opt.isPresent() ? Float.parseFloat(opt.get()) : defValue;
        }

        boolean readBoolean(String key, boolean defValue)
        {
            final Optional<String> opt = getValueString(key, TYPE_BOOLEAN);
            // Boolean.parseBoolean gives true only for "true", ignoring case. Any other stored
            // text reads as false.
            return opt.isPresent() ? Boolean.parseBoolean(opt.get()) : defValue;
        }

        boolean containsKey(String key)
        {
            final SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try
            {
                cursor = db.query(TABLE_NAME, keyColumn, KEY + "=?", new String[]{key}, null, null, null, null);
                // Failures other than a null key are logged and report the key as absent.
                return cursor.moveToFirst() && cursor.getCount() > 0;
            } catch (NullPointerException e)
            {
                throw e;
            } catch (Throwable th)
            {
                Log.e("DatabaseSharedPreferences", "contains key=" + key, th);
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
            return false;
        }

        /**
         * Builds a typed map from every row by turning each text value back into the Java type
         * named by its tag. An empty table gives an immutable empty map.
         */
        Map<String, ?> readAll()
        {
            final SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = null;
            try
            {
                cursor = db.query(TABLE_NAME, allColumns, null, null, null, null, null, null);
                if (cursor.moveToFirst() && cursor.getCount() > 0)
                {
                    final Map<String, Object> result = new HashMap<>();
                    do
                    {
                        // Column indexes are looked up again for each row. They do not change, so
                        // this only costs time.
                        final int keyIndex = cursor.getColumnIndexOrThrow(KEY);
                        final int valueIndex = cursor.getColumnIndexOrThrow(VALUE_STRING);
                        final int typeIndex = cursor.getColumnIndexOrThrow(VALUE_TYPE);
                        final String key = cursor.getString(keyIndex);
                        final String value = cursor.getString(valueIndex);
                        final String type = cursor.getString(typeIndex);
                        switch (type)
                        {
                            case TYPE_STRING:
                                result.put(key, value);
                                break;
                            case TYPE_BOOLEAN:
                                result.put(key, Boolean.parseBoolean(value));
                                break;
                            case TYPE_FLOAT:
                                result.put(key, Float.parseFloat(value));
                                break;
                            case TYPE_INT:
                                result.put(key, Integer.parseInt(value));
                                break;
                            case TYPE_LONG:
                                result.put(key, Long.parseLong(value));
                                break;
                            case TYPE_SET_STRING:
                                result.put(key, gson.fromJson(value, setType));
                                break;
                            default:
                                // An AssertionError is a Throwable, so the catch below takes it
                                // too. An unknown tag, or a NumberFormatException from a bad
                                // number, is logged and makes the whole method return an empty map
                                // rather than a partial one.
                                throw new AssertionError();
                        }
                    } while (cursor.moveToNext());
                    return result;
                } else
                {
                    return Collections.emptyMap();
                }
            } catch (NullPointerException e)
            {
                throw e;
            } catch (Throwable th)
            {
                Log.e("DatabaseSharedPreferences", "getAll", th);
            } finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }

            // Reached only after a logged failure.
            return Collections.emptyMap();
        }
    }

    /**
     * Writes one commit's snapshot to the database on the shared executor, then releases the
     * overlay if no newer commit has been made meanwhile.
     */
    final class CommitCallable implements Callable<Boolean>
    {
        private final boolean clearFirst;
        private final Map<String, Object> pendingWrites;
        private final long sequence;
        /**
         * Refers to the enclosing instance, whose dbHelper, overlay and clear flag this task reads
         * and resets.
         */
        private DatabaseSharedPreferences owner = DatabaseSharedPreferences.this;

        CommitCallable(boolean clearFirst, Map<String, Object> pendingWrites, long sequence)
        {
            this.clearFirst = clearFirst;
            this.pendingWrites = pendingWrites;
            this.sequence = sequence;
        }

        // Drops the in-memory overlay only if no newer commit was queued meanwhile.
        private void releasePending()
        {
            writeLock.lock();
            try
            {
                // Example: commit 1 (sequence 1) and commit 2 (sequence 2) are queued. When task 1
                // finishes, commitSequence is 2, so the overlay still holding commit 2's values
                // stays. When task 2 finishes, the numbers match and the overlay is cleared; by
                // then the single-thread executor has written both.
                if (sequence == commitSequence)
                {
                    owner.valuesInMemory.clear();
                    owner.pendingClear = false;
                }
            } finally
            {
                writeLock.unlock();
            }
        }

        private Boolean commitToDb()
        {
            // Opens an outer transaction. The helper methods below start their own transactions
            // inside it, so their writes become permanent only if this outer one is marked
            // successful.
            final SQLiteDatabase db = owner.dbHelper.getWritableDatabase();
            boolean success = true;
            db.beginTransaction();
            try
            {
                // The clear runs before the writes, so values from the same commit survive it.
                // This matches the overlay, where the clear is applied before the edits are copied
                // in.
                if (clearFirst)
                {
                    success = owner.dbHelper.clearAll();
                }
                if (success)
                {
                    for (final Map.Entry<String, Object> entry : pendingWrites.entrySet())
                    {
                        DatabaseHelper helper = owner.dbHelper;
                        String key = entry.getKey();
                        Object v = entry.getValue();
                        // Values are written by their boxed runtime type. The editor only stores
                        // Boolean, Float, Integer, Long, String, Set or NULL_VALUE, so the
                        // AssertionError branch marks anything else.
                        if (v == NULL_VALUE)
                        {
                            success = helper.removeKey(key);
                        } else if (v instanceof Boolean)
                        {
                            success = helper.writeBoolean(key, (boolean) v);
                        } else if (v instanceof Float)
                        {
                            success = helper.writeFloat(key, (float) v);
                        } else if (v instanceof Integer)
                        {
                            success = helper.writeInt(key, (int) v);
                        } else if (v instanceof Long)
                        {
                            success = helper.writeLong(key, (long) v);
                        } else if (v instanceof String)
                        {
                            success = helper.writeString(key, (String) v);
                        } else if (v instanceof Set)
                        {
                            //noinspection unchecked
                            success = helper.writeStringSet(key, (Set<String>) v);
                        } else
                        {
                            throw new AssertionError();
                        }
                        if (!success)
                        {
                            // Stops at the first failed write. With success false, the outer
                            // transaction is not marked successful.
                            break;
                        }
                    }
                }
                if (success)
                {
                    db.setTransactionSuccessful();
                }
            } catch (Throwable th)
            {
                // Any throwable, including the AssertionError above, turns the result into false
                // after logging.
                success = false;
                Log.e("DatabaseSharedPreferences", "CommitCallable#call()", th);
            } finally
            {
                db.endTransaction();
                // Runs on failure too. If this was the latest commit, readers afterwards see only
                // what the database holds, so values from a failed commit are no longer visible.
                releasePending();
            }
            return success;
        }

        @Override
        public final Boolean call()
        {
            return commitToDb();
        }
    }

    /**
     * Collects edits in its own map under its own monitor, so puts on one editor never block
     * readers or other editors until commit or apply.
     */
    final class EditorImpl implements Editor
    {
        private final Map<String, Object> pendingEdits;
        /**
         * Guards pendingEdits and clearRequested. commitPending takes it while holding the write
         * lock, always in that order.
         */
        private final Object lock;
        private boolean clearRequested = false;

        private EditorImpl()
        {
            lock = new Object();
            pendingEdits = new HashMap<>();
        }

        @Override
        public final Editor putString(String key, String value)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                // A null string is stored as the tombstone, so putString(key, null) acts like
                // remove(key).
                pendingEdits.put(key, value != null ? value : NULL_VALUE);
            }
            return this;
        }

        @Override
        public final Editor putStringSet(String key, Set<String> values)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                // The set is copied into an ImmutableSet, so later changes to the caller's set
                // cannot reach the pending or committed value.
                pendingEdits.put(key, values != null ? ImmutableSet.copyOf(values) : NULL_VALUE);
            }
            return this;
        }

        @Override
        public final Editor putInt(String key, int value)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                // Stored boxed as Integer. The getters and CommitCallable rely on this exact box
                // type.
                pendingEdits.put(key, value);
            }
            return this;
        }

        @Override
        public final Editor putLong(String key, long value)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                pendingEdits.put(key, value);
            }
            return this;
        }

        @Override
        public final Editor putFloat(String key, float value)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                pendingEdits.put(key, value);
            }
            return this;
        }

        @Override
        public final Editor putBoolean(String key, boolean value)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                pendingEdits.put(key, value);
            }
            return this;
        }

        @Override
        public final Editor remove(String key)
        {
            key = Objects.requireNonNull(key);
            synchronized (lock)
            {
                pendingEdits.put(key, NULL_VALUE);
            }
            return this;
        }

        @Override
        public final Editor clear()
        {
            synchronized (lock)
            {
                // Only a flag. The clear takes effect at commit, before all edits of this editor,
                // whatever order the calls were made in: putInt("a", 1).clear().commit() leaves
                // only a=1.
                clearRequested = true;
            }
            return this;
        }

        @Override
        public final boolean commit()
        {
            Threads.assertWorkerThread();
            // Waits for the background write of this commit and returns whether it succeeded. The
            // pending values are visible to readers before the wait begins.
            return MoreFutures.getUninterruptibly(commitPending());
        }

        @Override
        public final void apply()
        {
            // Returns without waiting. The values are already visible in the overlay, and the
            // write happens later on the executor.
            commitPending();
        }

        private ListenableFuture<Boolean> commitPending()
        {
            final boolean clear;
            final Map<String, Object> pendingWrites;
            final long sequence;
            // Under the write lock, no reader can see a half-applied state between clearing the
            // overlay and copying the new edits in.
            writeLock.lock();
            try
            {
                synchronized (lock)
                {
                    clear = clearRequested;
                    if (clear)
                    {
                        // The clear empties the overlay first. Edits from earlier commits still
                        // queued are hidden too, since pendingClear makes readers skip the
                        // database.
                        valuesInMemory.clear();
                        pendingClear = true;
                        clearRequested = false;
                    }
                    // The immutable copy becomes the task's private snapshot, so clearing
                    // pendingEdits next and reusing the editor cannot change what gets written.
                    pendingWrites = ImmutableMap.copyOf(pendingEdits);
                    // Readers see these values as soon as this returns, long before the database
                    // write finishes.
                    valuesInMemory.putAll(pendingEdits);
                    pendingEdits.clear();
                    // Incremented while the write lock is still held, so the number in each task
                    // matches the overlay state it published.
                    commitSequence++;
                    sequence = commitSequence;
                }
            } finally
            {
                writeLock.unlock();
            }

            final CommitCallable callable = new CommitCallable(clear, pendingWrites, sequence);
            final ListenableFutureTask<Boolean> commitTask = ListenableFutureTask.create(callable);
            // Submitted after the locks are released. The single-thread executor then runs commits
            // in the order their sequence numbers were taken.
            executor.execute(commitTask);
            return commitTask;
        }
    }

    /**
     * Unchecked, because it extends UnsupportedOperationException, so it can pass through the
     * SharedPreferences getters. The message names the stored type and then the requested type.
     */
    public static final class TypeMismatchException extends UnsupportedOperationException
    {
        TypeMismatchException(String currentType, String expectedType)
        {
            super(currentType + " cannot be converted to " + expectedType);
        }
    }
}
