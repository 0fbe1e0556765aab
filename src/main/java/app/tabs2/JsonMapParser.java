/*
 * Parses a JSON object whose values are string arrays into a HashMap from each key to its strings,
 * sorted in natural order. The map is built in place while the keys are read.
 */
package app.tabs2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapParser implements Callable {
    @Override
    public final Object call() {
        String json = this.json;
        int none = TabViewModel.NONE;
        // turns {"key": ["value", ...]} into key -> sorted values, skipping empty arrays
        HashMap map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> iterator = object.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList list = new ArrayList();
                JSONArray jsonArray = object.getJSONArray(key);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    list.add(jsonArray.getString(i));
                }
                // Keys with empty arrays are left out, so {"a":["y","x"],"b":[]} gives a mapped to
                // [x, y] and no entry for b.
                if (!list.isEmpty()) {
                    Collections.sort(list);
                    map.put(key, list);
                }
            }
        } catch (JSONException e) {
            // A JSONException is only printed. The map still comes back, holding the keys that
            // were read before the failure, so the caller gets a partial or empty map instead of
            // an exception.
            e.printStackTrace();
        }
        return map;
    }

    public final String json;

    public JsonMapParser(TabViewModel viewModel, String json) {
        this.json = json;
    }
}
