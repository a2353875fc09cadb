/*
 * Collects request arguments as an ordered list of key/value pairs, so repeated keys are all kept
 * and insertion order is preserved.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Api;

import android.util.Pair;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    /**
     * A list rather than a map, so putting the same key twice adds a second entry.
     */
    private List<Pair<String, Object>> params = new ArrayList<>();

    public void put(String key, Object value) {
        params.add(new Pair<>(key, value));
    }

    /**
     * Spreads list items into indexed keys: put("ids", [5, 7]) adds "ids[0]"=5 and "ids[1]"=7; an
     * empty list adds nothing.
     */
    public void put(String key, List<?> value) {
        for (int i = 0; i < value.size(); i++) {
            params.add(new Pair<>(key + "[" + i + "]", value.get(i)));
        }
    }

    /**
     * Chosen over the List overload when the argument is declared as an ArrayList; it produces the
     * same indexed keys.
     */
    public void put(String key, ArrayList<?> value) {
        for (int i = 0; i < value.size(); i++) {
            params.add(new Pair<String, Object>(key + "[" + i + "]", value.get(i)));
        }
    }

    public void put(String key, File value) throws FileNotFoundException {
        params.add(new Pair<>(key, value));
    }

    /**
     * Returns the live internal list, so changes made through it show up in this object.
     */
    public List<Pair<String, Object>> getParams() {
        return this.params;
    }
}
