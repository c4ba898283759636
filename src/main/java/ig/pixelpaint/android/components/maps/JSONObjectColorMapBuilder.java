/*
 * Rebuilds a ColorMap from a JSON object with a "colors" array of integer palette entries and a
 * "map" array of rows of color indices. This is the layout that JSONObjectColorMapSerializer
 * writes. Any JSONException is wrapped in a RuntimeException.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectColorMapBuilder implements ColorMapBuilder {

    private final JSONObject mJObj;

    public JSONObjectColorMapBuilder(JSONObject jObj) {
        mJObj = jObj;
    }

    @Override
    public ColorMap build() {
        try {
            JSONArray colorsJArray = mJObj.getJSONArray("colors");
            int[] colors = new int[colorsJArray.length()];
            for (int i = 0; i < colorsJArray.length(); ++i) {
                colors[i] = colorsJArray.getInt(i);
            }
            JSONArray mapJArray = mJObj.getJSONArray("map");
            // The width is taken from the first row, so an empty "map" fails here. A row shorter
            // than the first throws when it is read, and extra entries in a longer row are
            // ignored.
            int[][] map = new int[mapJArray.length()][mapJArray.getJSONArray(0).length()];
            for (int i = 0; i < map.length; ++i) {
                for (int j = 0; j < map[0].length; ++j) {
                    map[i][j] = mapJArray.getJSONArray(i).getInt(j);
                }
            }

            return new ColorMap(map, colors);
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
