/*
 * Converts one cursor row into an entity, and an entity into ContentValues for writes.
 */
package ig.pixelpaint.android.persistence;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Converter
 */
public interface EntityDbConverter<T> {

    T toEntity(Cursor cursor);

    ContentValues toContentValues(T entity);

}
