/*
 * Parses JSON text and hands the resulting object to JSONObjectColorMapBuilder. A parse error is
 * rethrown as an unchecked RuntimeException, and so are format errors from the inner builder.
 */
package ig.pixelpaint.android.components.maps;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONStringColorMapBuilder implements ColorMapBuilder {

    private final String mJSONString;

    public JSONStringColorMapBuilder(String jsonString) {
        mJSONString = jsonString;
    }

    @Override
    public ColorMap build() {
        try {
            JSONObject jsonObj = new JSONObject(mJSONString);
            return new JSONObjectColorMapBuilder(jsonObj).build();
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

}
