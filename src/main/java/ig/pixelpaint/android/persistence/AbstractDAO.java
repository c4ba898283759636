/*
 * Generic SQLite access for entity tables: subclasses supply the table name, column list and
 * default sort, and an EntityDbConverter maps rows to entities and entities to ContentValues.
 * Reads build a SELECT from the column list, may wrap it for ordering or limiting, then run
 * rawQuery; writes match on the ID column.
 */
package ig.pixelpaint.android.persistence;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO
 */
abstract public class AbstractDAO<T extends AbstractEntity> {
    private final SQLiteDatabase mDB;
    private final EntityDbConverter<T> mConverter;

    protected AbstractDAO(SQLiteDatabase db, EntityDbConverter<T> converter) {
        mDB = db;
        mConverter = converter;
    }

    protected abstract String getTableName();

    protected abstract String getDefaultOrderBy();

    protected String[] getSelectionFields() {
        return new String[0];
    }

    protected SQLiteDatabase getDatabase() {
        return mDB;
    }

    protected EntityDbConverter<T> getConverter() {
        return mConverter;
    }

    /**
     * Quotes each column and renames ID to _id, so fields {ID, NAME} on table T give SELECT "ID"
     * AS "_id", "NAME" FROM "T"; converters read columns by their position in this list.
     */
    protected String getBaseQuery() {
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");
        String[] selectionFields = getSelectionFields();
        for (int i = 0; i < selectionFields.length; i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append("\"").append(selectionFields[i]).append("\"");
            if ("ID".equalsIgnoreCase(selectionFields[i])) {
                sb.append(" AS \"_id\"");
            }
        }
        sb.append(" FROM \"").append(getTableName()).append("\"");
        return sb.toString();
    }

    /**
     * Only the first column of the order text gets the R. prefix: "A" DESC, "_id" ASC becomes
     * ORDER BY R."A" DESC, "_id" ASC.
     */
    protected String getOrderedQuery(String query, String order) {
        return "SELECT R.* FROM (" + query + ") R ORDER BY R." + order;
    }

    protected String getLimitQuery(String query, int limit) {
        return "SELECT R.* FROM (" + query + ") R LIMIT " + limit;
    }

    /**
     * Reads all remaining rows and then closes the cursor, so the caller must not use it
     * afterwards; a cursor with no rows gives an empty list.
     */
    protected List<T> extractListFromCursor(Cursor cursor) {
        List<T> result = new ArrayList<T>();
        while (cursor.moveToNext()) {
            result.add(mConverter.toEntity(cursor));
        }
        cursor.close();
        return result;
    }

    /**
     * Matches on the _id alias from getBaseQuery and returns null when no row has the id; the
     * cursor is closed in both cases.
     */
    public T findById(long id) {
        String query = getBaseQuery();
        query += " WHERE \"_id\" = ?";
        Cursor cursor = mDB.rawQuery(query, new String[] {Long.toString(id)});
        T result = null;
        if (cursor.moveToNext()) {
            result = mConverter.toEntity(cursor);
        }
        cursor.close();
        return result;
    }

    /**
     * The returned cursor stays open and the caller must close it.
     */
    public Cursor listCursor() {
        String query = getBaseQuery();
        query = getOrderedQuery(query, getDefaultOrderBy());
        return mDB.rawQuery(query, null);
    }

    public List<T> list() {
        return extractListFromCursor(listCursor());
    }

    public void add(T entity) {
        // A failed insert throws SQLException, so no entity is left with a made-up id.
        long id = mDB.insertOrThrow(getTableName(), null, mConverter.toContentValues(entity));
        // The row id returned by the insert becomes the entity's id.
        entity.setId(id);
    }

    /**
     * The entity needs a non-null id, because getId().toString() runs before the update; the match
     * is on the ID column itself, not on the alias.
     */
    public void update(T entity) {
        mDB.update(getTableName(), mConverter.toContentValues(entity), "\"ID\" = ?", new String[] {entity.getId().toString()});
    }

    public void remove(long id) {
        mDB.delete(getTableName(), "\"ID\" = ?", new String[] {Long.toString(id)});
    }

}
