/*
 * Builds a four-column table t in a fresh in-memory database before each test through
 * DbTableUtils.createTable, and closes it after. The tests check the schema by writing and reading
 * rows: the _id key, defaults written as given, NOT NULL and UNIQUE. They also check that
 * addColumn gives a usable column and that dropTable removes the table.
 */
package com.weldevel.base.utils.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;

import com.valrirel.fangyan.AppTestCase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static com.weldevel.base.utils.db.DataColumn.DataType.INTEGER;
import static com.weldevel.base.utils.db.DataColumn.DataType.TEXT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Tables as the DAOs declare them: an _id key, defaults written as given (quoted '' and a bare word
 * as record_file uses), NOT NULL and UNIQUE, and columns added on upgrade.
 */
public class DbTableUtilsTest extends AppTestCase {

    private SQLiteDatabase db;

    @Before
    public void openDb() {
        // A null path gives an in-memory database, so each test starts from an empty one.
        db = SQLiteDatabase.create(null);
        List<DataColumn> columns = new ArrayList<DataColumn>();
        // path has no default; notNullAndUniqueAreEnforced shows that these flags make it NOT NULL
        // and UNIQUE.
        columns.add(new DataColumn("path", TEXT, null, false, true));
        // The default is already quoted and must read back as an empty string.
        columns.add(new DataColumn("label", TEXT, "''", true));
        // A bare-word default, which must read back as the text new.
        columns.add(new DataColumn("task_state", TEXT, "new", true));
        columns.add(new DataColumn("up_size", INTEGER, 0, true));
        DbTableUtils.createTable(db, "t", columns);
    }

    @After
    public void closeDb() {
        db.close();
    }

    @Test
    public void columnsGetDefaultsAndKey() {
        ContentValues values = new ContentValues();
        values.put("path", "/a");
        // Only path is given, so label, task_state and up_size take their defaults.
        long id = db.insert("t", null, values);
        assertTrue(id > 0);

        Cursor c = db.query("t", null, "_id=?", new String[]{String.valueOf(id)}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("", c.getString(c.getColumnIndex("label")));
        assertEquals("new", c.getString(c.getColumnIndex("task_state")));
        assertEquals(0, c.getInt(c.getColumnIndex("up_size")));
        c.close();
    }

    @Test
    public void notNullAndUniqueAreEnforced() {
        ContentValues values = new ContentValues();
        values.put("label", "x");
        try {
            // A row without path must fail the NOT NULL constraint.
            db.insertOrThrow("t", null, values);
            fail("path is NOT NULL");
        } catch (SQLiteConstraintException expected) {
        }
        values.put("path", "/a");
        db.insertOrThrow("t", null, values);
        try {
            // A second row with the same path, /a, must fail the UNIQUE constraint.
            db.insertOrThrow("t", null, values);
            fail("path is UNIQUE");
        } catch (SQLiteConstraintException expected) {
        }
    }

    @Test
    public void addColumnAndDropTable() {
        // Adds a column to an existing table, as an upgrade does; the insert below must accept a
        // value for it.
        DbTableUtils.addColumn(db, "t", new DataColumn("frags", TEXT, null, true, false));
        ContentValues values = new ContentValues();
        values.put("path", "/a");
        values.put("frags", "[]");
        assertTrue(db.insert("t", null, values) > 0);

        DbTableUtils.dropTable(db, "t");
        // sqlite_master lists the schema's tables; no row named t means the drop worked.
        Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name=?", new String[]{"t"});
        c.moveToFirst();
        assertEquals(0, c.getInt(0));
        c.close();
    }
}
