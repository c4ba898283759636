/*
 * Writes a ColorMap as a JSON object with two keys: "colors" holds the palette in index order, and
 * "map" holds one array per row listing color indices from left to right.
 * JSONObjectColorMapBuilder reads this same layout back. JSON errors come out as RuntimeException.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectColorMapSerializer implements ColorMapSerializer {

    private final ColorMap mColorMap;

    public JSONObjectColorMapSerializer(ColorMap colorMap) {
        mColorMap = colorMap;
    }

    @Override
    public JSONObject serialize() {
        try {
            JSONObject result = new JSONObject();

            JSONArray colors = new JSONArray();
            for (int i = 0; i < mColorMap.getColorCount(); ++i) {
                colors.put(mColorMap.getColor(i));
            }

            JSONArray map = new JSONArray();
            // Rows are written top to bottom, and getColorIndex takes (column, row), so map[i][j]
            // is the index at row i, column j.
            for (int i = 0; i < mColorMap.getHeight(); ++i) {
                JSONArray row = new JSONArray();
                for (int j = 0; j < mColorMap.getWidth(); ++j) {
                    row.put(mColorMap.getColorIndex(j, i));
                }
                map.put(row);
            }

            result.put("colors", colors);
            result.put("map", map);

            return result;
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
