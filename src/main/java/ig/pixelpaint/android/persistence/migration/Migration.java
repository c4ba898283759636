/*
 * A reversible schema step: its target version, plus the SQL to upgrade to it and to downgrade
 * from it.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

public interface Migration {

    int getVersion();

    void up(SQLiteDatabase db);

    void down(SQLiteDatabase db);

}
