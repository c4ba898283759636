/*
 * Writes a PaintMap as a JSON object with a single "map" array of rows, each listing the cell
 * values from left to right, with -1 for cells not yet painted. No palette is stored, so the
 * indices only have meaning next to the ColorMap the paint map was made for. JSON errors become
 * RuntimeException.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectPaintMapSerializer implements PaintMapSerializer {

    private final PaintMap mPaintMap;

    public JSONObjectPaintMapSerializer(PaintMap paintMap) {
        mPaintMap = paintMap;
    }

    @Override
    public JSONObject serialize() {
        try {
            JSONObject result = new JSONObject();

            JSONArray map = new JSONArray();
            for (int i = 0; i < mPaintMap.getHeight(); ++i) {
                JSONArray row = new JSONArray();
                for (int j = 0; j < mPaintMap.getWidth(); ++j) {
                    row.put(mPaintMap.getColorIndex(j, i));
                }
                map.put(row);
            }

            result.put("map", map);

            return result;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
