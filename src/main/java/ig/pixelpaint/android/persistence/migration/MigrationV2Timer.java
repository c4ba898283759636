/*
 * Adds a required TIME column to PICTURES by rebuilding the table. Both directions follow the same
 * pattern: rename the current table to PICTURES_OLD, create the target shape under the original
 * name, then copy the rows across. The upgrade gives every existing picture a TIME of 0. The
 * downgrade copies back only the version-1 columns.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV2Timer implements Migration {

   @Override
    public int getVersion() {
        return 2;
    }

    @Override
    public void up(SQLiteDatabase db) {
        // SQLite's ALTER TABLE ADD COLUMN cannot add a NOT NULL column without a default, so the
        // table is rebuilt instead. The old data stays under the temporary name until the copy
        // below has read it.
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

        // IDs are copied explicitly, so every picture keeps its identity across the rebuild. The
        // literal 0 fills TIME, which the new NOT NULL rule would otherwise reject.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", 0 " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");
    }

    @Override
    public void down(SQLiteDatabase db) {
        // The rename frees the PICTURES name for the narrower version-1 shape.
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
            "\"COMPLETED_PERCENT\" REAL NOT NULL" +
        ")");

        // TIME is left out of the column list, so its values are discarded and cannot be recovered
        // by a later up.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\" " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");

        // Leaves no PICTURES_OLD behind, so the next up's rename to that name can succeed.
        db.execSQL("DROP TABLE \"PICTURES_OLD\"");
    }
}
