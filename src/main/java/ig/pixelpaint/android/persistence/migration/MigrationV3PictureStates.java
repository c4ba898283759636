/*
 * Adds a PICTURE_STATES table holding an optional zoom level and canvas X/Y offset per ID, and
 * drops the whole table on downgrade.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV3PictureStates implements Migration {

    @Override
    public int getVersion() {
        return 3;
    }

    @Override
    public void up(SQLiteDatabase db) {
        // A plain INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite may reuse an ID after the
        // row holding it is deleted.
        db.execSQL("CREATE TABLE \"PICTURE_STATES\" (" +
            "\"ID\" INTEGER PRIMARY KEY, " +
            "\"ZOOM_LEVEL\" INTEGER NULL, " +
            "\"CANVAS_X\" INTEGER NULL, " +
            "\"CANVAS_Y\" INTEGER NULL" +
        ")");
    }

    @Override
    public void down(SQLiteDatabase db) {
        db.execSQL("DROP TABLE \"PICTURE_STATES\"");
    }
}
