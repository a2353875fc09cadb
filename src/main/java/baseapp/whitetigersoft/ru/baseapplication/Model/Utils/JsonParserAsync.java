/*
 * Parses a JSON array into entities of a given class on an AsyncTask background thread, reporting
 * progress and the result to a listener. doInBackground converts each object with a Gson built
 * from the builder's adapters and publishes the percentage done. Progress and the finished list
 * then reach the listener through AsyncTask's main-thread callbacks. Its Date adapter returns null
 * on bad input, and it adds a Boolean adapter.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

import android.os.AsyncTask;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserAsync extends AsyncTask<JSONArray, Integer, List<?>> {

    /**
     * Target class for every entity, set once in the constructor.
     */
    private Class c;
    private JsonAsyncParserListener parserListener;

    public JsonParserAsync(Class c, JsonAsyncParserListener listener) {
        this.c = c;
        parserListener = listener;
    }

    @Override
    protected List<?> doInBackground(JSONArray... jsonArrays) {
        List<Object> result = new ArrayList<>();
        JSONArray jsonArray = jsonArrays[0];
        GsonBuilder builder = getBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                // An item that is not an object is skipped; one Gson cannot parse adds null.
                result.add(convert(jsonArray.getJSONObject(i), c, builder));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The percentage is computed before the item counts as done, so 100 is never
            // published: with 7 items only i = 0 gives a multiple of 10.
            int percentage = (int) ((((float) i / (float) jsonArray.length()) * 100f));
            // Only multiples of 10 are published: 0 and 10 are sent, but 15 is not.
            if (percentage % 10 == 0)
                publishProgress(percentage);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<?> objects) {
        super.onPostExecute(objects);
        // Runs on the main thread with the list from doInBackground.
        parserListener.done(objects);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Only the first value is forwarded, since doInBackground publishes one at a time.
        parserListener.updateProgress(values[0]);
    }


    private static Object convert(JSONObject jsonObject, Class c, GsonBuilder builder) {
        Gson gson = builder.create();
        Object entity = null;
        try {
            entity = gson.fromJson(jsonObject.toString(), c);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return entity;
    }

    public static GsonBuilder getBuilder() {
        GsonBuilder myBuilder = new GsonBuilder();
        myBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    JsonPrimitive prim = json.getAsJsonPrimitive();
                    // Read as an int of seconds; any exception, such as a non-primitive value,
                    // yields a null Date and does not fail the parse.
                    long seconds = prim.getAsInt();
                    return new Date(seconds * 1000);
                } catch (Exception ex) {
                    return null;
                }
            }
        });
        myBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                // Integer division drops the milliseconds, so 2999 ms is written as 2.
                return new JsonPrimitive(src.getTime() / 1000);
            }
        });

        // A string primitive is read by its text, so "true" gives true, while the number 1 gives
        // false.
        myBuilder.registerTypeAdapter(Boolean.class, new JsonDeserializer<Boolean>() {
            @Override
            public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                return json.getAsJsonPrimitive().getAsBoolean();
            }
        });

        final Type pairListType = new TypeToken<List<Pair<Integer, String>>>() {
        }.getType();
        myBuilder.registerTypeAdapter(pairListType, new JsonDeserializer<List<Pair<Integer, String>>>() {
            @Override
            public List<Pair<Integer, String>> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                List<Pair<Integer, String>> result = new ArrayList<>();
                JSONObject jsonObject = null;
                try {
                    // If parsing fails, jsonObject stays null, names() then throws, that is
                    // caught, and an empty list is returned.
                    jsonObject = new JSONObject(json.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                JSONArray keyArray = null;
                try {
                    keyArray = jsonObject.names();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // names() gives null for an empty object
                if (keyArray == null) {
                    return result;
                }

                for (int i = 0; i < keyArray.length(); i++) {
                    try {
                        // {"5":"x"} gives the pair (5, "x"); a non-integer key throws
                        // NumberFormatException, which this catch does not handle.
                        result.add(new Pair<>(Integer.parseInt(keyArray.getString(i)), jsonObject.getString(keyArray.getString(i))));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return result;
            }
        });
        return myBuilder;
    }

    /**
     * updateProgress gets multiples of 10 below 100; done gets the list with any null entries.
     */
    public interface JsonAsyncParserListener {
        void updateProgress(Integer percent);

        void done(List<?> entityList);
    }
}
