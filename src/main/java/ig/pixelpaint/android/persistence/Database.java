/*
 * Opens the pixelpaint SQLite database at schema version 5 and hands creation, upgrade and
 * downgrade alike to Migrations.migrate with a source and a target version.
 */
package ig.pixelpaint.android.persistence;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ig.pixelpaint.android.persistence.migration.Migrations;

public class Database extends SQLiteOpenHelper {

    private static final String DB_NAME = "pixelpaint";
    private static final int DB_VERSION = 5;

    private final Migrations migrations = new Migrations();

    public Database(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new database counts as version 0, so creation runs the migrations from 0 up to
        // DB_VERSION.
        migrations.migrate(db, 0, DB_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        migrations.migrate(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The higher old version and the lower new version are passed on unchanged.
        migrations.migrate(db, oldVersion, newVersion);
    }

}
