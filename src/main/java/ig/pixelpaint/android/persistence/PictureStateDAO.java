/*
 * Stores a zoom level and canvas x and y in PICTURE_STATES through AbstractDAO, listed by row id
 * ascending; the nested converter maps each row by column position in mFields.
 */
package ig.pixelpaint.android.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ig.pixelpaint.android.model.PictureState;

/**
 * DAO
 */
public class PictureStateDAO extends AbstractDAO<PictureState> {

    /**
     * The converter reads these by position: 0 is ID as _id, 1 ZOOM_LEVEL, 2 CANVAS_X, 3 CANVAS_Y.
     */
    private static final String[] mFields = new String[] {
            "ID", "ZOOM_LEVEL", "CANVAS_X", "CANVAS_Y"
    };

    public PictureStateDAO(SQLiteDatabase db) {
        super(db, new PictureStateDbConverter());
    }

    @Override
    protected String getTableName() {
        return "PICTURE_STATES";
    }

    @Override
    protected String getDefaultOrderBy() {
        // _id is the alias of ID from the base query, so it becomes R."_id" once the query is
        // wrapped.
        return "\"_id\" ASC";
    }

    @Override
    protected String[] getSelectionFields() {
        return mFields;
    }

    public static class PictureStateDbConverter implements EntityDbConverter<PictureState> {
        @Override
        public PictureState toEntity(Cursor cursor) {
            PictureState result = new PictureState();
            result.setId(cursor.getLong(0));
            result.setZoomLevel(cursor.getInt(1));
            result.setCanvasX(cursor.getInt(2));
            result.setCanvasY(cursor.getInt(3));
            return result;
        }

        @Override
        public ContentValues toContentValues(PictureState entity) {
            ContentValues result = new ContentValues();
            // ID is put even when it is null, unlike the Category and Picture converters, which
            // leave out a missing id.
            result.put("ID", entity.getId());
            result.put("ZOOM_LEVEL", entity.getZoomLevel());
            result.put("CANVAS_X", entity.getCanvasX());
            result.put("CANVAS_Y", entity.getCanvasY());
            return result;
        }
    }

}
