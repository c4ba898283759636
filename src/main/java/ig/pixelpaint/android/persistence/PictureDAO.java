/*
 * Stores pictures in the PICTURES table through AbstractDAO and adds a listing filtered by
 * category and a lookup by GLOBAL_ID. Listings put the latest LAST_MODIFIED first, and the row id
 * breaks ties. The nested converter reads each row by column position in the order of mFields and
 * builds the ContentValues used for inserts and updates.
 */
package ig.pixelpaint.android.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ig.pixelpaint.android.model.Picture;

import java.util.List;

/**
 * DAO
 */
public class PictureDAO extends AbstractDAO<Picture> {

    /**
     * These positions are what PictureDbConverter.toEntity reads: 0 is ID, aliased to _id, and 11
     * is CATEGORY_ID; reordering this list without changing the converter shifts every field.
     */
    private static final String[] mFields = new String[] {
            "ID", "GLOBAL_ID", "EN_NAME", "RU_NAME", "WIDTH", "HEIGHT", "COLOR_MAP_JSON", "PAINT_MAP_JSON",
            "COMPLETED_PERCENT", "TIME", "LAST_MODIFIED", "CATEGORY_ID"
    };

    public PictureDAO(SQLiteDatabase db) {
        super(db, new PictureDbConverter());
    }

    @Override
    protected String getTableName() {
        return "PICTURES";
    }

    @Override
    protected String getDefaultOrderBy() {
        // After getOrderedQuery this becomes ORDER BY R."LAST_MODIFIED" DESC, "_id" ASC, since
        // only the first column gets the R. prefix.
        return "\"LAST_MODIFIED\" DESC, \"_id\" ASC";
    }

    @Override
    protected String[] getSelectionFields() {
        return mFields;
    }

    /**
     * The filter runs in the inner query and the sort in the outer one; the caller owns the
     * returned cursor and must close it.
     */
    public Cursor listByCategoryIdCursor(long categoryId) {
        String query = getBaseQuery();
        query += " WHERE \"CATEGORY_ID\" = ?";
        return getDatabase().rawQuery(getOrderedQuery(query, getDefaultOrderBy()), new String[] {Long.toString(categoryId)});
    }

    /**
     * Reads every matching row and closes the cursor.
     */
    public List<Picture> listByCategoryId(long categoryId) {
        return extractListFromCursor(listByCategoryIdCursor(categoryId));
    }

    /**
     * Returns the first row with the given GLOBAL_ID, or null when there is none, and closes the
     * cursor before returning.
     */
    public Picture findByGlobalId(String globalId) {
        String query = getBaseQuery();
        query += " WHERE \"GLOBAL_ID\" = ?";
        Cursor cursor = getDatabase().rawQuery(query, new String[] {globalId});
        Picture result = null;
        if (cursor.moveToNext()) {
            result = getConverter().toEntity(cursor);
        }
        cursor.close();
        return result;
    }

    public static class PictureDbConverter implements EntityDbConverter<Picture> {
        @Override
        public Picture toEntity(Cursor cursor) {
            Picture result = new Picture();
            result.setId(cursor.getLong(0));
            result.setGlobalId(cursor.getString(1));
            result.setEnName(cursor.getString(2));
            result.setRuName(cursor.getString(3));
            result.setWidth(cursor.getInt(4));
            result.setHeight(cursor.getInt(5));
            result.setColorMapJson(cursor.getString(6));
            result.setPaintMapJson(cursor.getString(7));
            // COMPLETED_PERCENT is read as a double, while the other numeric columns are read as
            // int or long.
            result.setCompletedPercent(cursor.getDouble(8));
            result.setTime(cursor.getInt(9));
            result.setLastModified(cursor.getLong(10));
            result.setCategoryId(cursor.getInt(11));
            return result;
        }

        @Override
        public ContentValues toContentValues(Picture entity) {
            ContentValues result = new ContentValues();
            // ID is written only when the entity already has one.
            if (entity.getId() != null) {
                result.put("ID", entity.getId());
            }
            result.put("GLOBAL_ID", entity.getGlobalId());
            result.put("EN_NAME", entity.getEnName());
            result.put("RU_NAME", entity.getRuName());
            result.put("WIDTH", entity.getWidth());
            result.put("HEIGHT", entity.getHeight());
            result.put("COLOR_MAP_JSON", entity.getColorMapJson());
            result.put("PAINT_MAP_JSON", entity.getPaintMapJson());
            result.put("COMPLETED_PERCENT", entity.getCompletedPercent());
            result.put("TIME", entity.getTime());
            result.put("LAST_MODIFIED", entity.getLastModified());
            result.put("CATEGORY_ID", entity.getCategoryId());
            return result;
        }
    }

}
