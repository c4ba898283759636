/*
 * Reads and writes rows of the CATEGORIES table through AbstractDAO, listing them by the ORDER
 * column and finding one by its GLOBAL_ID string; the nested converter maps each row to a Category
 * and back.
 */
package ig.pixelpaint.android.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ig.pixelpaint.android.model.Category;

/**
 * DAO
 */
public class CategoryDAO extends AbstractDAO<Category> {

    /**
     * This order fixes the cursor positions that CategoryDbConverter.toEntity reads, from 0 for
     * ID, aliased to _id, through 4 for ORDER.
     */
    private static final String[] mFields = new String[] {
            "ID", "GLOBAL_ID", "EN_NAME", "RU_NAME", "ORDER"
    };

    public CategoryDAO(SQLiteDatabase db) {
        super(db, new CategoryDbConverter());
    }

    @Override
    protected String getTableName() {
        return "CATEGORIES";
    }

    @Override
    protected String getDefaultOrderBy() {
        // ORDER is quoted because it is an SQL keyword.
        return "\"ORDER\" ASC";
    }

    @Override
    protected String[] getSelectionFields() {
        return mFields;
    }

    /**
     * Returns the first matching row, or null when none matches; the cursor is closed either way.
     */
    public Category findByGlobalId(String globalId) {
        String query = getBaseQuery();
        query += " WHERE \"GLOBAL_ID\" = ?";
        Cursor cursor = getDatabase().rawQuery(query, new String[] {globalId});
        Category result = null;
        if (cursor.moveToNext()) {
            result = getConverter().toEntity(cursor);
        }
        cursor.close();
        return result;
    }

    public static class CategoryDbConverter implements EntityDbConverter<Category> {
        @Override
        public Category toEntity(Cursor cursor) {
            Category result = new Category();
            result.setId(cursor.getLong(0));
            result.setGlobalId(cursor.getString(1));
            result.setEnName(cursor.getString(2));
            result.setRuName(cursor.getString(3));
            result.setOrder(cursor.getInt(4));
            return result;
        }

        @Override
        public ContentValues toContentValues(Category entity) {
            ContentValues result = new ContentValues();
            // ID is written only when the entity already has one.
            if (entity.getId() != null) {
                result.put("ID", entity.getId());
            }
            result.put("GLOBAL_ID", entity.getGlobalId());
            result.put("EN_NAME", entity.getEnName());
            result.put("RU_NAME", entity.getRuName());
            // The key keeps its quotes because insert and update use ContentValues keys as column
            // names, and ORDER is a keyword.
            result.put("\"ORDER\"", entity.getOrder());
            return result;
        }
    }

}
