/*
 * Parses JSON text and hands the resulting object to JSONObjectPaintMapBuilder. A parse error is
 * rethrown as an unchecked RuntimeException, and so are format errors from the inner builder.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONStringPaintMapBuilder implements PaintMapBuilder {

    private final String mJSONString;

    public JSONStringPaintMapBuilder(String jsonString) {
        mJSONString = jsonString;
    }

    @Override
    public PaintMap build() {
        try {
            JSONObject jsonObj = new JSONObject(mJSONString);
            return new JSONObjectPaintMapBuilder(jsonObj).build();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
