/*
 * Creates the PICTURES table that holds each picture's names, size, colour and paint maps and
 * completion, and drops it on downgrade.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV1Initial implements Migration {

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public void up(SQLiteDatabase db) {
        // AUTOINCREMENT makes SQLite keep a sequence for this table, so an ID freed by a delete is
        // not handed out again.
        db.execSQL("CREATE TABLE \"PICTURES\" (" +
            "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "\"GLOBAL_ID\" TEXT NOT NULL, " +
            "\"EN_NAME\" TEXT NOT NULL, " +
            "\"RU_NAME\" TEXT NOT NULL, " +
            "\"WIDTH\" INTEGER NOT NULL, " +
            "\"HEIGHT\" INTEGER NOT NULL, " +
            "\"COLOR_MAP_JSON\" TEXT NOT NULL, " +
            "\"PAINT_MAP_JSON\" TEXT NOT NULL, " +
            "\"COMPLETED_PERCENT\" REAL NOT NULL" +
       ")");
    }

    @Override
    public void down(SQLiteDatabase db) {
        // Deletes every stored picture along with the table; it runs only when stepping down from
        // version 1.
        db.execSQL("DROP TABLE \"PICTURES\"");
    }
}
