/*
 * Checks the picture database's schema migrations at three levels. Database opens files left at
 * versions 1 to 4, and at 6, and ends at version 5 with the pictures kept. Each Migration step's
 * up and down add and remove its columns and tables. Migrations.migrate runs the steps between two
 * versions in order, in both directions, and can do so repeatedly. Column lists are compared in
 * order, since each later step appends its column after the existing ones.
 */
package ig.pixelpaint.android.persistence;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ig.pixelpaint.android.model.Category;
import ig.pixelpaint.android.model.Picture;
import ig.pixelpaint.android.persistence.migration.Migration;
import ig.pixelpaint.android.persistence.migration.MigrationV1Initial;
import ig.pixelpaint.android.persistence.migration.MigrationV2Timer;
import ig.pixelpaint.android.persistence.migration.MigrationV3PictureStates;
import ig.pixelpaint.android.persistence.migration.MigrationV4LastModified;
import ig.pixelpaint.android.persistence.migration.MigrationV5Categories;
import ig.pixelpaint.android.persistence.migration.Migrations;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

    private static final List<String> V1_COLUMNS = Arrays.asList("ID", "GLOBAL_ID", "EN_NAME", "RU_NAME",
            "WIDTH", "HEIGHT", "COLOR_MAP_JSON", "PAINT_MAP_JSON", "COMPLETED_PERCENT");

    private static List<String> columns(SQLiteDatabase db, String table) {
        List<String> result = new ArrayList<>();
        Cursor cursor = db.rawQuery("PRAGMA table_info(\"" + table + "\")", null);
        while (cursor.moveToNext()) {
            result.add(cursor.getString(1));
        }
        cursor.close();
        return result;
    }

    private static List<String> columnsFrom(List<String> base, String... added) {
        List<String> result = new ArrayList<>(base);
        result.addAll(Arrays.asList(added));
        return result;
    }

    /**
     * The table name is bound as a parameter, and any row found in sqlite_master means the table
     * exists.
     */
    private static boolean hasTable(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        boolean result = cursor.moveToNext();
        cursor.close();
        return result;
    }

    /**
     * Inserts a picture with the columns a database at this version has.
     */
    private static void insertPicture(SQLiteDatabase db, int version, long id) {
        ContentValues values = new ContentValues();
        values.put("ID", id);
        values.put("GLOBAL_ID", "picture-" + id);
        values.put("EN_NAME", "Picture " + id);
        values.put("RU_NAME", "Картинка " + id);
        values.put("WIDTH", 2);
        values.put("HEIGHT", 1);
        values.put("COLOR_MAP_JSON", "{\"colors\":[-16777216],\"map\":[[0,0]]}");
        values.put("PAINT_MAP_JSON", "{\"map\":[[0,-1]]}");
        values.put("COMPLETED_PERCENT", 50.0);
        // The columns are gated by version because insertOrThrow fails on a column the table
        // lacks. For id 3 at version 4, TIME is 63 and LAST_MODIFIED is 1003.
        if (version >= 2) {
            values.put("TIME", 60 + id);
        }
        if (version >= 4) {
            values.put("LAST_MODIFIED", 1000 + id);
        }
        db.insertOrThrow("PICTURES", null, values);
    }

    @Test
    public void opensADatabaseOfAnOlderReleaseAtVersion5KeepingItsPictures() {
        Context context = RuntimeEnvironment.getApplication();
        for (int version = 1; version <= 4; version++) {
            File file = context.getDatabasePath("pixelpaint");
            file.getParentFile().mkdirs();
            // Removes the file left by the previous loop pass so each pass starts at exactly its
            // version.
            SQLiteDatabase.deleteDatabase(file);
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
            new Migrations().migrate(old, 0, version);
            // Setting user_version is what makes Database treat the file as coming from this older
            // release.
            old.setVersion(version);
            insertPicture(old, version, 3);
            insertPicture(old, version, 14);
            old.close();

            Database database = new Database(context);
            SQLiteDatabase db = database.getWritableDatabase();
            assertEquals(5, db.getVersion());
            // The upgrade leaves the columns in their up-path order, with CATEGORY_ID last, and
            // drops the PICTURES_OLD table it works through.
            assertEquals(columnsFrom(V1_COLUMNS, "TIME", "LAST_MODIFIED", "CATEGORY_ID"), columns(db, "PICTURES"));
            assertEquals(Arrays.asList("ID", "ZOOM_LEVEL", "CANVAS_X", "CANVAS_Y"), columns(db, "PICTURE_STATES"));
            assertFalse(hasTable(db, "PICTURES_OLD"));

            List<Category> categories = new CategoryDAO(db).list();
            assertEquals("Large", categories.get(0).getEnName());
            assertEquals("Camera", categories.get(1).getEnName());
            PictureDAO pictures = new PictureDAO(db);
            Picture kept = pictures.findById(3);
            assertEquals("picture-3", kept.getGlobalId());
            assertEquals("{\"map\":[[0,-1]]}", kept.getPaintMapJson());
            assertEquals(50.0, kept.getCompletedPercent(), 0.0);
            // Columns that the old version lacked come back as 0.
            assertEquals(version >= 2 ? 63 : 0, kept.getTime());
            assertEquals(version >= 4 ? 1003 : 0, kept.getLastModified());
            // Picture 3 is among the 13 bundled ones and goes to Large; picture 14 is past them
            // and goes to Camera.
            assertEquals((long) categories.get(0).getId(), kept.getCategoryId());
            assertEquals((long) categories.get(1).getId(), pictures.findById(14).getCategoryId());
            database.close();
        }

        // A database of a newer release is taken down to 5 instead of failing to open.
        SQLiteDatabase newer = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("pixelpaint"), null);
        newer.setVersion(6);
        newer.close();
        Database database = new Database(context);
        assertEquals(5, database.getWritableDatabase().getVersion());
        assertEquals("picture-14", new PictureDAO(database.getReadableDatabase()).findById(14).getGlobalId());
    }

    @Test
    public void eachStepAddsItsColumnsOnTheWayUpAndTakesThemAwayOnTheWayDown() {
        // Uses an in-memory database, so no file is left behind.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        Migration[] steps = {new MigrationV1Initial(), new MigrationV2Timer(), new MigrationV3PictureStates(),
                new MigrationV4LastModified(), new MigrationV5Categories()};
        List<List<String>> pictureColumns = Arrays.asList(V1_COLUMNS, columnsFrom(V1_COLUMNS, "TIME"),
                columnsFrom(V1_COLUMNS, "TIME"), columnsFrom(V1_COLUMNS, "TIME", "LAST_MODIFIED"),
                columnsFrom(V1_COLUMNS, "TIME", "LAST_MODIFIED", "CATEGORY_ID"));

        for (int i = 0; i < steps.length; i++) {
            assertEquals(i + 1, steps[i].getVersion());
            steps[i].up(db);
            if (i == 0) {
                // The row is inserted right after step 1, so every later step must carry it
                // through.
                insertPicture(db, 1, 20);
            }
            assertEquals(pictureColumns.get(i), columns(db, "PICTURES"));
            // PICTURE_STATES exists from step 3 (i = 2), and CATEGORIES only at step 5.
            assertEquals(i >= 2, hasTable(db, "PICTURE_STATES"));
            assertEquals(i >= 4, hasTable(db, "CATEGORIES"));
            assertEquals("picture-20", stringAt(db, "SELECT \"GLOBAL_ID\" FROM \"PICTURES\" WHERE \"ID\" = 20"));
        }
        // Picture 20 is past the 13 bundled ones, so it moves to the second category, Camera.
        assertEquals("2", stringAt(db, "SELECT \"CATEGORY_ID\" FROM \"PICTURES\" WHERE \"ID\" = 20"));

        for (int i = steps.length - 1; i >= 1; i--) {
            // Undoing step i must restore the column list of step i - 1 and keep picture 20.
            steps[i].down(db);
            assertEquals(pictureColumns.get(i - 1), columns(db, "PICTURES"));
            assertEquals(i - 1 >= 2, hasTable(db, "PICTURE_STATES"));
            assertFalse(hasTable(db, "CATEGORIES"));
            assertEquals("picture-20", stringAt(db, "SELECT \"GLOBAL_ID\" FROM \"PICTURES\" WHERE \"ID\" = 20"));
        }
        // Undoing the first step drops PICTURES entirely.
        steps[0].down(db);
        assertFalse(hasTable(db, "PICTURES"));
        db.close();
    }

    /**
     * Returns the first column of the first row, or null when the query returns no rows.
     */
    private static String stringAt(SQLiteDatabase db, String query) {
        Cursor cursor = db.rawQuery(query, null);
        String result = cursor.moveToNext() ? cursor.getString(0) : null;
        cursor.close();
        return result;
    }

    @Test
    public void migrationsRunTheStepsBetweenTwoVersionsInOrderBothWays() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        Migrations migrations = new Migrations();
        // Going from 0 to 2 runs steps 1 and 2 only; picture 7 gets TIME 67.
        migrations.migrate(db, 0, 2);
        insertPicture(db, 2, 7);
        // Up from 2 runs 3, 4 and 5 only: running 2 again would fail on its rename.
        migrations.migrate(db, 2, 5);
        assertTrue(hasTable(db, "CATEGORIES"));
        // Going from 5 to 5 runs no step, so the single row is still there.
        migrations.migrate(db, 5, 5);
        assertEquals("1", stringAt(db, "SELECT COUNT(*) FROM \"PICTURES\""));

        // Down from 5 to 2 undoes 5, then 4, then 3.
        migrations.migrate(db, 5, 2);
        assertEquals(columnsFrom(V1_COLUMNS, "TIME"), columns(db, "PICTURES"));
        assertFalse(hasTable(db, "PICTURE_STATES"));
        assertFalse(hasTable(db, "CATEGORIES"));
        // TIME 67 = 60 + 7 survives the trip down to version 2.
        assertEquals("67", stringAt(db, "SELECT \"TIME\" FROM \"PICTURES\" WHERE \"ID\" = 7"));

        // Each way can be taken again: up from 2, then down to 1 and up once more.
        migrations.migrate(db, 2, 5);
        migrations.migrate(db, 5, 1);
        migrations.migrate(db, 1, 5);
        assertEquals(columnsFrom(V1_COLUMNS, "TIME", "LAST_MODIFIED", "CATEGORY_ID"), columns(db, "PICTURES"));
        assertFalse(hasTable(db, "PICTURES_OLD"));
        // After these repeated trips, picture 7 is still present and no PICTURES_OLD table
        // remains.
        assertEquals("picture-7", stringAt(db, "SELECT \"GLOBAL_ID\" FROM \"PICTURES\" WHERE \"ID\" = 7"));
        db.close();
    }
}
