/*
 * Adds a required LAST_MODIFIED column to PICTURES by rebuilding the table. The rebuild uses the
 * rename, create, copy and drop sequence from the previous step. On upgrade, existing rows get
 * LAST_MODIFIED 0 while TIME and every earlier column are carried over. On downgrade the table
 * returns to the version-2 shape and the LAST_MODIFIED values are discarded. Each direction drops
 * its PICTURES_OLD copy at the end, so a following step can reuse that name.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV4LastModified implements Migration {

    @Override
    public int getVersion() {
        return 4;
    }

    @Override
    public void up(SQLiteDatabase db) {
        // Removes the PICTURES_OLD copy that MigrationV2Timer's up leaves behind. It is absent
        // when this step runs again after its own down.
        db.execSQL("DROP TABLE IF EXISTS \"PICTURES_OLD\"");
        // The rename must come after the drop above; otherwise the name PICTURES_OLD could already
        // be taken.
        db.execSQL("ALTER TABLE \"PICTURES\" RENAME TO \"PICTURES_OLD\"");

        // The new shape is the version-2 table plus LAST_MODIFIED, declared NOT NULL with no
        // default. Every insert after this step must therefore supply it.
        db.execSQL("CREATE TABLE \"PICTURES\" (" +
            "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "\"GLOBAL_ID\" TEXT NOT NULL, " +
            "\"EN_NAME\" TEXT NOT NULL, " +
            "\"RU_NAME\" TEXT NOT NULL, " +
            "\"WIDTH\" INTEGER NOT NULL, " +
            "\"HEIGHT\" INTEGER NOT NULL, " +
            "\"COLOR_MAP_JSON\" TEXT NOT NULL, " +
            "\"PAINT_MAP_JSON\" TEXT NOT NULL, " +
            "\"COMPLETED_PERCENT\" REAL NOT NULL, " +
            "\"TIME\" INTEGER NOT NULL, " +
            "\"LAST_MODIFIED\" INTEGER NOT NULL" +
            ")");

        // Pictures keep their IDs and TIME values, and each one gets LAST_MODIFIED 0 because the
        // old table holds no real value to copy.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", \"LAST_MODIFIED\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", 0 " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");

        // The copy has finished reading, so the old table is no longer needed.
        db.execSQL("DROP TABLE \"PICTURES_OLD\"");
    }

    @Override
    public void down(SQLiteDatabase db) {
        // The reverse rebuild starts by moving the version-4 table out of the way.
        db.execSQL("ALTER TABLE \"PICTURES\" RENAME TO \"PICTURES_OLD\"");

        db.execSQL("CREATE TABLE \"PICTURES\" (" +
            "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "\"GLOBAL_ID\" TEXT NOT NULL, " +
            "\"EN_NAME\" TEXT NOT NULL, " +
            "\"RU_NAME\" TEXT NOT NULL, " +
            "\"WIDTH\" INTEGER NOT NULL, " +
            "\"HEIGHT\" INTEGER NOT NULL, " +
            "\"COLOR_MAP_JSON\" TEXT NOT NULL, " +
            "\"PAINT_MAP_JSON\" TEXT NOT NULL, " +
            "\"COMPLETED_PERCENT\" REAL NOT NULL, " +
            "\"TIME\" INTEGER NOT NULL" +
        ")");

        // LAST_MODIFIED is not selected, so it is dropped, while TIME survives because the
        // version-2 shape still has it.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\" " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");

        // The old table is dropped so that the name PICTURES_OLD is free for the next migration in
        // either direction.
        db.execSQL("DROP TABLE \"PICTURES_OLD\"");
    }
}
