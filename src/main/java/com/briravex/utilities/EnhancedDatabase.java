/*
 * Wraps an SQLite database for subclasses that define the schema and run their own queries through
 * protected helpers that require the database to be open. The shared Handler must be set by
 * initialize before any instance is made. A write that changes rows marks the instance as updated.
 * Outside a transaction, observers are notified at once; inside one, they are notified when it
 * commits. Notification runs on the Handler's thread and reaches only observers registered by
 * other instances of the same subclass. A static list of open databases lets acquireLock run work
 * while no database is open.
 */
package com.briravex.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public abstract class EnhancedDatabase {
	/**
	 * Name of the row id column; update by id matches on it.
	 */
	public static final String ROW_ID = "_id";
	public static final int ROW_ID_ORDER = 0;
	/**
	 * The value SQLiteDatabase.insert returns when the insert fails.
	 */
	public static final long ROW_ID_ERROR = -1;
	
    private DatabaseHelper iDatabaseHelper;
    protected SQLiteDatabase iSQLiteDatabase;
    private boolean iCanWrite;
	/**
	 * Set by any write that changes rows; commitTransaction checks it to decide whether to notify
	 * observers.
	 */
	private boolean iDatabaseUpdated;
    /**
     * Instances currently open; this list is also the lock that serializes open, close and
     * acquireLock.
     */
    private static List<EnhancedDatabase> iOpenedDatabases = new ArrayList<EnhancedDatabase>();
    /**
     * Shared by all instances; each entry records the instance that added the observer.
     */
    private static List<DatabaseChangedListenerData> iObservers = new ArrayList<DatabaseChangedListenerData>();
    private DatabaseNotifier iDatabaseNotifier = new DatabaseNotifier();
    private static Handler iHandler = null;

    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context, String database_name, int database_version) {
            super(context, database_name, null, database_version);
        }

        @Override
        public void onCreate(SQLiteDatabase sqlite_database) {
			LogUtilities.show(this, "Creating tables");
			// Subclasses create their tables here when the database file is first made.
			onCreatingDatabase(sqlite_database);
			LogUtilities.show(this, "Tables created");
        }
        
        @Override
    	public void onUpgrade(SQLiteDatabase sqlite_database, int old_version, int new_version) {
        	LogUtilities.show(this, "Updating tables");
        	onUpgradingDatabase(sqlite_database, old_version, new_version);
        	LogUtilities.show(this, "Tables updated");
        }

        @Override
        public void onDowngrade(SQLiteDatabase sqlite_database, int old_version, int new_version) {
			LogUtilities.show(this, "Updating tables");
			onDowngradingDatabase(sqlite_database, old_version, new_version);
			LogUtilities.show(this, "Tables updated");
        }

    }
    
    protected abstract void onCreatingDatabase(SQLiteDatabase sqlite_database);
    protected abstract void onUpgradingDatabase(SQLiteDatabase sqlite_database, int old_version, int new_version);
    protected abstract void onDowngradingDatabase(SQLiteDatabase sqlite_database, int old_version, int new_version);

    public EnhancedDatabase(Context context, String database_name, int database_version, boolean can_write) {
    	// Notification posts to this Handler, so it must exist before any instance can write.
    	if (iHandler == null) throw new Error("Please, call 'initialize' at Application.onCreate");
        iDatabaseHelper = new DatabaseHelper(context, database_name, database_version);
    	// Write-ahead logging starts off on API 16 and later; setWriteAheadLoggingEnabled can turn
    	// it back on.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) iDatabaseHelper.setWriteAheadLoggingEnabled(false);
        iSQLiteDatabase = null;
        iCanWrite = can_write;
        LogUtilities.show(this, "Class created");
    }
    
    protected void setWriteAheadLoggingEnabled(boolean status) {
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) iDatabaseHelper.setWriteAheadLoggingEnabled(status);
    }
    
    protected long add(String table, ContentValues values) throws Exception {
 		if (! isOpened()) throw new Exception("Database isn't opened");
 		long ret = iSQLiteDatabase.insert(table, null, values);
 		// Observers are told only when the insert produced a row.
 		if (ret != ROW_ID_ERROR) databaseUpdated();
 		return ret;
    }
    
    protected int update(String table, String where, String[] where_args, ContentValues values) throws Exception {
    	if (! isOpened()) throw new Exception("Database isn't opened");
    	int ret = iSQLiteDatabase.update(table, values, where, where_args);
    	if (ret > 0) databaseUpdated();
    	return ret;
    }
    
    protected boolean update(String table, long id, ContentValues values) throws Exception {
    	boolean ret = false;
    	// Matches the single row whose id column equals the id, bound as a string argument; true
    	// when at least one row changed.
    	if (update(table, String.format("%s=?", ROW_ID), new String[] { Long.toString(id) }, values) != 0) ret = true;
    	return ret;
    }
    
    protected int delete(String table, String where, String[] where_args) throws Exception {
    	if (! isOpened()) throw new Exception("Database isn't opened");
        int ret = iSQLiteDatabase.delete(table, where, where_args);
        if (ret > 0) databaseUpdated();
        return ret;
    }
    
    protected Cursor get(String table) throws Exception {
    	if (! isOpened()) throw new Exception("Database isn't opened");
    	// Runs a distinct query, so duplicate rows come back once.
    	return iSQLiteDatabase.query(true, table, null, null, null, null, null, null, null);
    }
    
    protected Cursor get(String table, String where, String[] where_args) throws Exception {
    	if (!isOpened()) throw new Exception("Database isn't opened");
    	return iSQLiteDatabase.query(true, table, null, where, where_args, null, null, null, null);
    }
    
    protected int count(String table, String where, String[] where_args) throws Exception {
    	int ret = 0;
    	if (! isOpened()) throw new Exception("Database isn't opened");
    	// Counts rows of a distinct query; any error while counting is logged and 0 is returned.
    	Cursor cursor = iSQLiteDatabase.query(true, table, null, where, where_args, null, null, null, null);
    	if (cursor != null) {
    		try { ret = cursor.getCount(); } catch(Exception e) { LogUtilities.show(this, e); }
    		finally { cursor.close(); }
    	}
    	return ret;
    }
    
    protected boolean exists(String table, String where, String[] where_args) throws Exception {
    	return count(table, where, where_args) != 0;
    }

    protected int sum(String table, String field, String where, String[] where_args) throws Exception {
    	int ret = 0;
    	if (! isOpened()) throw new Exception("Database isn't opened");
    	Cursor cursor;
    	// Where arguments are bound only when a where clause is given.
    	if (where == null) cursor = iSQLiteDatabase.rawQuery(String.format("SELECT SUM(%s) FROM %s", field, table), null);
    	else cursor = iSQLiteDatabase.rawQuery(String.format("SELECT SUM(%s) FROM %s WHERE %s", field, table, where), where_args);
    	if (cursor != null) {
    		try {
    			// Reads the single sum value from the first row; an error is logged and the result
    			// stays 0.
    			cursor.moveToFirst();
    			ret = cursor.getInt(0);
    		} catch(Exception e) { LogUtilities.show(this, e); }
    		finally { cursor.close(); }
    	}
    	return ret;
    }
    
    public boolean open() throws Exception {
        boolean ret = true;
        // Opening an instance that is already open changes nothing and still returns true.
        synchronized(iOpenedDatabases) {
            LogUtilities.show(this, "Opening database");
        	if (iSQLiteDatabase == null) {
            	if (iCanWrite) iSQLiteDatabase = iDatabaseHelper.getWritableDatabase();
            	else iSQLiteDatabase = iDatabaseHelper.getReadableDatabase();
        		iDatabaseUpdated = false;
            	// Registering the instance makes acquireLock refuse to run until it is closed.
            	if (isOpened()) iOpenedDatabases.add(this);
            	else ret = false;
            }
        }
        return ret;
    }
    
    public void close() {
        synchronized(iOpenedDatabases) {
            if (isOpened()) {
                LogUtilities.show(this, "Closing database");
                try {
                    // The helper is closed before the database it handed out.
                    iDatabaseHelper.close();
                    iSQLiteDatabase.close();
                } catch(Exception e) { LogUtilities.show(this, e); }
                finally {
                    // Runs even if closing failed, so the instance always ends up closed and
                    // unregistered.
                    iSQLiteDatabase = null;
                    iOpenedDatabases.remove(this);
                }
            }
        }
    }
    
    public boolean isOpened() {
    	return iSQLiteDatabase != null;
    }
    
    public void beginTransaction() throws Exception {
    	synchronized(this) {
	    	// A call made while a transaction is already running is ignored, so nested calls join
	    	// one transaction.
	    	if (isOpened() && !inTransaction()) {
	    		LogUtilities.show(this, "Starting transaction");
	    		iSQLiteDatabase.beginTransaction();
	    	}
    	}
    }
    
    public boolean inTransaction() {
    	boolean ret = false;
    	synchronized(this) { if (isOpened()) ret = iSQLiteDatabase.inTransaction(); }
    	return ret;
    }
    
    public void commitTransaction() throws Exception {
    	synchronized(this) {
	    	if (isOpened() && inTransaction()) {
	    		LogUtilities.show(this, "Commiting transaction");
	    		// Marking the transaction successful before ending it is what keeps its changes.
	    		iSQLiteDatabase.setTransactionSuccessful();
	    		iSQLiteDatabase.endTransaction();
				// Observers hear only about writes that were made, not about an empty commit.
				if (iDatabaseUpdated) callObservers();
	    	}
    	}
    }
    
    public void rollbackTransaction() {
    	synchronized(this) {
	    	if (isOpened() && inTransaction()) {
	    		LogUtilities.show(this, "Rolling back transaction");
	    		// Ending without marking success discards the transaction's changes.
	    		iSQLiteDatabase.endTransaction();
			}
    	}
    }
    
    private synchronized void databaseUpdated() {
    	iDatabaseUpdated = true;
    	// Inside a transaction the notice waits for commitTransaction.
    	if (!inTransaction()) callObservers();
    }
    
    private class DatabaseChangedListenerData {
    	public final OnDatabaseChangedListener observer;
    	public final EnhancedDatabase database;
    	
    	DatabaseChangedListenerData(OnDatabaseChangedListener _observer, EnhancedDatabase _database) { observer = _observer; database = _database; }
    }
    
    private class DatabaseNotifier implements Runnable {
		@Override
		public void run() { _callObservers(); }
    }
    
    /**
     * Clears the updated flag, then walks the observers from the end. It calls only those added by
     * another instance of this same subclass, so the instance that wrote is never told about its
     * own change.
     */
    private void _callObservers() {
    	synchronized (iObservers) {
    		iDatabaseUpdated = false;
    		for (int i = iObservers.size() - 1; i >= 0; i --) {
    			DatabaseChangedListenerData database_changed_listener_data = iObservers.get(i);
    			if (database_changed_listener_data.database.getClass().equals(getClass()) && (database_changed_listener_data.database != this))
    				database_changed_listener_data.observer.onDatabaseChangedListener();
    		}
		}
    }

    /**
     * Runs the notice later on the Handler's thread rather than in the writer's thread.
     */
    private void callObservers() { iHandler.post(iDatabaseNotifier); }
    
    public void addObserver(OnDatabaseChangedListener observer) {
    	synchronized(iObservers) {
    		if (observer != null) {
    			boolean found = false;
    			// Observers are compared by identity across all instances, so one observer is
    			// registered only once, under the first instance that added it.
    			for (int i = iObservers.size() - 1; (i >= 0) && !found; i --) if (iObservers.get(i).observer == observer) found = true;
    			if (!found) iObservers.add(new DatabaseChangedListenerData(observer, this));
    		}
    	}
    }
    
    public void removeObserver(OnDatabaseChangedListener observer) {
    	synchronized(iObservers) {
    		for (int i = iObservers.size() - 1; i >= 0; i --) {
    			final DatabaseChangedListenerData observer_data = iObservers.get(i);
    			if (observer_data.observer == observer) {
    				// Only the first match found from the end is removed.
    				iObservers.remove(observer_data);
    				break;
    			}
    		}
    	}
    }
    
    public interface OnDatabaseLockAcquiredCallback {
    	public boolean onDatabaseLockAcquired();
    }

    public static boolean acquireLock(OnDatabaseLockAcquiredCallback callback) {
    	boolean ret = false;
    	synchronized(iOpenedDatabases) {
        	// The callback runs only while no database is open. It runs inside the lock, so no
        	// open or close can happen until it returns. Its result becomes the return value.
        	if (iOpenedDatabases.isEmpty()) {
        		ret = true;
        		if (callback != null) ret = callback.onDatabaseLockAcquired();
        	}
    	}
    	return ret;
    }
    
    static public void initialize(Context context) {
    	// A Handler made this way uses the Looper of the calling thread, which is why this belongs
    	// in Application.onCreate.
    	if (iHandler == null) iHandler = new Handler();
    }
    
    public interface OnDatabaseChangedListener {
    	public void onDatabaseChangedListener();
    }
}
