/*
 * Applies the registered schema steps to move a database between two versions. Upgrades call up
 * for each version from oldVersion+1 to newVersion in ascending order. Downgrades call down from
 * oldVersion down to newVersion+1 in descending order. Equal versions do nothing.
 */
package ig.pixelpaint.android.persistence.migration;

import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

public class Migrations {

    /**
     * The map is static, so every Migrations instance shares the single registry filled by the
     * static block.
     */
    private static final HashMap<Integer, Migration> migrations = new HashMap<>();

    static {
        add(new MigrationV1Initial());
        add(new MigrationV2Timer());
        add(new MigrationV3PictureStates());
        add(new MigrationV4LastModified());
        add(new MigrationV5Categories());
    }

    private static void add(Migration migration) {
        // Steps are keyed by their own getVersion, so a second step with the same number would
        // replace the first.
        migrations.put(migration.getVersion(), migration);
    }

    public void migrate(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == newVersion) {
            return;
        }

        if (oldVersion < newVersion) {
            migrateUp(db, oldVersion, newVersion);
        } else {
            migrateDown(db, oldVersion, newVersion);
        }
    }

    private void migrateUp(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, migrating from 2 to 5 runs up for steps 3, 4 and 5; a version with no
        // registered step is skipped.
        for (int i = oldVersion + 1; i <= newVersion; i++) {
            if (migrations.containsKey(i)) {
                migrations.get(i).up(db);
            }
        }
    }

    private void migrateDown(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, migrating from 5 to 3 runs down for step 5 and then step 4, and step 3
        // stays applied because it is the target version.
        for (int i = oldVersion; i > newVersion; i--) {
            if (migrations.containsKey(i)) {
                migrations.get(i).down(db);
            }
        }
    }
}
