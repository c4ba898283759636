/*
 * Serializes a ColorMap to JSON text by building the object form with JSONObjectColorMapSerializer
 * and calling toString on it, which gives compact output.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONObject;

public class JSONStringColorMapSerializer implements ColorMapSerializer {

    private final ColorMap mColorMap;

    public JSONStringColorMapSerializer(ColorMap colorMap) {
        mColorMap = colorMap;
    }

    @Override
    public String serialize() {
        JSONObject jsonObj = new JSONObjectColorMapSerializer(mColorMap).serialize();
        return jsonObj.toString();
    }

}
