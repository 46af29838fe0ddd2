/*
 * Tests EnhancedDatabase through a small subclass with one items table, opened as two instances on
 * the same file. It covers the row helpers, transactions, refusal after close, change notices
 * between instances and the static lock that depends on no database being open. Each test opens
 * what it needs. tearDown removes the observer and closes both instances, so no database stays
 * open into the next test.
 */
package com.briravex.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnhancedDatabaseTest {
    /** A caller's subclass, as the app's own databases are. */
    static class ItemsDatabase extends EnhancedDatabase {
        /**
         * Every instance uses the same file name and version, so iFirst and iSecond share one
         * table.
         */
        ItemsDatabase(Context context) { super(context, "items.db", 1, true); }
        /**
         * The table is created when the file is new; upgrade and downgrade do nothing, as only
         * version 1 is used.
         */
        @Override
        protected void onCreatingDatabase(SQLiteDatabase sqlite_database) { sqlite_database.execSQL("CREATE TABLE items (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, amount INTEGER)"); }
        @Override
        protected void onUpgradingDatabase(SQLiteDatabase sqlite_database, int old_version, int new_version) {}
        @Override
        protected void onDowngradingDatabase(SQLiteDatabase sqlite_database, int old_version, int new_version) {}
    }

    private final ItemsDatabase iFirst = new ItemsDatabase(RuntimeEnvironment.getApplication());
    private final ItemsDatabase iSecond = new ItemsDatabase(RuntimeEnvironment.getApplication());
    private int iChanges = 0;
    private final EnhancedDatabase.OnDatabaseChangedListener iObserver = new EnhancedDatabase.OnDatabaseChangedListener() {
        @Override
        public void onDatabaseChangedListener() { iChanges ++; }
    };

    private static ContentValues item(String name, int amount) {
        ContentValues ret = new ContentValues();
        ret.put("name", name);
        ret.put("amount", amount);
        return ret;
    }

    /**
     * Idles the main looper before reading, because changes from another instance arrive through a
     * posted message.
     */
    private int changesSeen() {
        shadowOf(Looper.getMainLooper()).idle();
        return iChanges;
    }

    @After
    public void tearDown() {
        iFirst.removeObserver(iObserver);
        iFirst.close();
        iSecond.close();
    }

    @Test
    public void rowsAreAddedUpdatedDeletedReadCountedAndSummed() throws Exception {
        assertTrue(iFirst.open());
        // The amounts are 2, 3 and 5. a then goes to 20 by id, id 99 matches nothing so update
        // returns false, and amount < 10 matches b and c, both renamed small with amount 4. The
        // sum is 20 + 4 + 4 = 28, and 8 for small alone.
        long id = iFirst.add("items", item("a", 2));
        iFirst.add("items", item("b", 3));
        iFirst.add("items", item("c", 5));
        assertTrue(iFirst.update("items", id, item("a", 20)));
        assertFalse(iFirst.update("items", 99, item("z", 1)));
        assertEquals(2, iFirst.update("items", "amount < ?", new String[] { "10" }, item("small", 4)));
        assertEquals(28, iFirst.sum("items", "amount", null, null));
        assertEquals(8, iFirst.sum("items", "amount", "name = ?", new String[] { "small" }));
        // Deleting a by id leaves the two small rows, which both get overloads return.
        assertEquals(1, iFirst.delete("items", "_id = ?", new String[] { Long.toString(id) }));
        assertFalse(iFirst.exists("items", "name = ?", new String[] { "a" }));
        assertEquals(2, iFirst.count("items", null, null));
        Cursor cursor = iFirst.get("items", "name = ?", new String[] { "small" });
        assertEquals(2, cursor.getCount());
        cursor.close();
        cursor = iFirst.get("items");
        assertEquals(2, cursor.getCount());
        cursor.close();
    }

    @Test
    public void rolledBackTransactionLeavesNothingAndClosedDatabaseRefuses() throws Exception {
        iFirst.open();
        iFirst.beginTransaction();
        assertTrue(iFirst.inTransaction());
        iFirst.add("items", item("a", 1));
        // The row added inside the transaction is gone after the rollback, so the count is 0.
        iFirst.rollbackTransaction();
        assertEquals(0, iFirst.count("items", null, null));
        iFirst.close();
        // After close, an add throws an exception with the message Database isn't opened.
        try {
            iFirst.add("items", item("a", 1));
            throw new AssertionError("added to a closed database");
        } catch (Exception e) {
            assertEquals("Database isn't opened", e.getMessage());
        }
    }

    @Test
    public void observersOfOtherInstancesAreToldThroughTheHandler() throws Exception {
        iFirst.open();
        iSecond.open();
        iFirst.addObserver(iObserver);
        // A change made by the observed instance itself is not reported to its observer, even
        // after idling.
        iFirst.add("items", item("a", 1));
        assertEquals(0, changesSeen());
        // iSecond's change reaches iFirst's observer only after the main looper runs: the count is
        // 0 before idling and 1 after.
        iSecond.add("items", item("b", 1));
        assertEquals(0, iChanges);
        assertEquals(1, changesSeen());
        // Inside a transaction the notice is held back and comes on commit, bringing the count to
        // 2.
        iSecond.beginTransaction();
        iSecond.add("items", item("c", 1));
        assertEquals(1, changesSeen());
        iSecond.commitTransaction();
        assertEquals(2, changesSeen());
    }

    @Test
    public void lockIsAcquiredOnlyWhileNoDatabaseIsOpen() throws Exception {
        final int[] calls = { 0 };
        EnhancedDatabase.OnDatabaseLockAcquiredCallback callback = new EnhancedDatabase.OnDatabaseLockAcquiredCallback() {
            @Override
            public boolean onDatabaseLockAcquired() { calls[0] ++; return false; }
        };
        iFirst.open();
        // While iFirst is open, acquireLock returns false without calling the callback. Once none
        // is open, it calls the callback once and returns what the callback returns, false here.
        // With no callback it returns true.
        assertFalse(EnhancedDatabase.acquireLock(callback));
        assertEquals(0, calls[0]);
        iFirst.close();
        assertFalse(EnhancedDatabase.acquireLock(callback));
        assertEquals(1, calls[0]);
        assertTrue(EnhancedDatabase.acquireLock(null));
    }
}
