/*
 * Introduces picture categories. It creates a CATEGORIES table seeded with two rows, then rebuilds
 * PICTURES with a required CATEGORY_ID. Existing pictures are assigned to a category by their ID:
 * category 1 for IDs up to 13 and category 2 above. The downgrade rebuilds PICTURES without
 * CATEGORY_ID, then drops CATEGORIES entirely.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public class MigrationV5Categories implements Migration {

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void up(SQLiteDatabase db) {
        // ORDER is an SQL keyword, so the column name has to be quoted to be used at all.
        db.execSQL("CREATE TABLE \"CATEGORIES\" (" +
            "\"ID\" INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "\"GLOBAL_ID\" TEXT NOT NULL, " +
            "\"EN_NAME\" TEXT NOT NULL, " +
            "\"RU_NAME\" TEXT NOT NULL, " +
            "\"ORDER\" INTEGER NOT NULL" +
        ")");

        // The table was just created, so AUTOINCREMENT gives this first row ID 1. The picture copy
        // below relies on that ID.
        db.execSQL("INSERT INTO \"CATEGORIES\" " +
            "(\"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"ORDER\") " +
        "VALUES ('0b59c95d-50ec-404a-8b62-20e1c87d8feb', 'Large', 'Большие', 100)");

        // As the second insert, this row gets ID 2, which the UPDATE below assigns to later
        // pictures. Swapping these two inserts would swap every picture's category.
        db.execSQL("INSERT INTO \"CATEGORIES\" " +
            "(\"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"ORDER\") " +
        "VALUES ('2a05be33-cd3a-4b18-982e-d8e8f9c1f5ff', 'Camera', 'Камера', 200)");

        // The same rebuild pattern as the earlier steps, here adding a required CATEGORY_ID
        // column.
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
            "\"TIME\" INTEGER NOT NULL, " +
            "\"LAST_MODIFIED\" INTEGER NOT NULL, " +
            "\"CATEGORY_ID\" INTEGER NOT NULL" +
        ")");

        // Every existing picture starts in category 1 (the first seeded row), since NOT NULL
        // rejects a missing value.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", \"LAST_MODIFIED\", \"CATEGORY_ID\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", \"LAST_MODIFIED\", 1 " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");

        // The split uses the copied picture IDs. For example, ID 13 stays in category 1 while ID
        // 14 and above move to category 2.
        db.execSQL("UPDATE \"PICTURES\" SET \"CATEGORY_ID\" = 2 WHERE \"ID\" > 13");

        db.execSQL("DROP TABLE \"PICTURES_OLD\"");
    }

    @Override
    public void down(SQLiteDatabase db) {
        // The downgrade reshapes PICTURES only; the CATEGORIES rows stay until the end of this
        // method.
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
            "\"TIME\" INTEGER NOT NULL, " +
            "\"LAST_MODIFIED\" INTEGER NOT NULL " +
        ")");

        // CATEGORY_ID is omitted, so each picture's category assignment is lost on downgrade.
        db.execSQL("INSERT INTO \"PICTURES\" " +
            "(\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", \"LAST_MODIFIED\") " +
        "SELECT " +
            "\"ID\", \"GLOBAL_ID\", \"EN_NAME\", \"RU_NAME\", \"WIDTH\", \"HEIGHT\", \"COLOR_MAP_JSON\", \"PAINT_MAP_JSON\", \"COMPLETED_PERCENT\", \"TIME\", \"LAST_MODIFIED\" " +
        "FROM \"PICTURES_OLD\" " +
        "ORDER BY \"ID\"");

        db.execSQL("DROP TABLE \"PICTURES_OLD\"");
        // This runs after PICTURES has been rebuilt without CATEGORY_ID, so no remaining column
        // refers to category IDs.
        db.execSQL("DROP TABLE \"CATEGORIES\"");
    }
}
