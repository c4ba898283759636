/*
 * Rebuilds a PaintMap from a JSON object whose "map" array holds rows of color indices, with -1
 * for unpainted cells, as written by JSONObjectPaintMapSerializer. JSON errors are rethrown
 * unchecked.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectPaintMapBuilder implements PaintMapBuilder {

    private final JSONObject mJObj;

    public JSONObjectPaintMapBuilder(JSONObject jObj) {
        mJObj = jObj;
    }

    @Override
    public PaintMap build() {
        try {
            JSONArray mapJArray = mJObj.getJSONArray("map");
            // The width comes from the first row, so an empty "map" fails and a shorter row
            // throws. The PaintMap constructor then copies the parsed grid.
            int[][] map = new int[mapJArray.length()][mapJArray.getJSONArray(0).length()];
            for (int i = 0; i < map.length; ++i) {
                for (int j = 0; j < map[0].length; ++j) {
                    map[i][j] = mapJArray.getJSONArray(i).getInt(j);
                }
            }

            return new PaintMap(map);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
