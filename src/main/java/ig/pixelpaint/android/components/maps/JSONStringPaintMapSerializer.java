/*
 * Serializes a PaintMap to JSON text by building the object form with JSONObjectPaintMapSerializer
 * and calling toString on it, which gives compact output.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONObject;

public class JSONStringPaintMapSerializer implements PaintMapSerializer {

    private final PaintMap mPaintMap;

    public JSONStringPaintMapSerializer(PaintMap paintMap) {
        mPaintMap = paintMap;
    }

    @Override
    public String serialize() {
        JSONObject jsonObj = new JSONObjectPaintMapSerializer(mPaintMap).serialize();
        return jsonObj.toString();
    }

}
