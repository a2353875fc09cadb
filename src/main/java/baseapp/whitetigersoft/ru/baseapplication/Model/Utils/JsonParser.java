/*
 * Converts org.json objects and arrays into entities of a given class with Gson. Every conversion
 * gets a builder from getBuilder, which adds adapters for Date as Unix seconds and for a map of
 * integer keys to strings as List<Pair<Integer, String>>. Entries that fail to parse are printed
 * and either skipped or returned as null.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Utils;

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

public class JsonParser {

    /**
     * Replaced by a new builder on every getBuilder call, so it holds only the latest one.
     */
    private static GsonBuilder builder;

    /**
     * An index whose item is not an object is skipped; an object that Gson cannot parse adds null,
     * so the result can be shorter than the array and hold nulls.
     */
    public static List<?> parseEntitiesFromJson(JSONArray jsonArray, Class c) {
        List<Object> result = new ArrayList<>();
        // One builder serves the whole array, though convert still creates a Gson per item.
        GsonBuilder builder = getBuilder();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                result.add(convert(jsonArray.getJSONObject(i), c, builder));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static <T> T parseEntityFromJson(JSONObject jsonObject, Class<T> c) {
        // A failed conversion returns null, and casting null gives null instead of throwing.
        return c.cast(convert(jsonObject, c));
    }

    private static Object convert(JSONObject jsonObject, Class c) {
        return convert(jsonObject, c, getBuilder());
    }

    private static Object convert(JSONObject jsonObject, Class c, GsonBuilder builder) {
        // A new Gson is built on every call, with the adapters the builder carries.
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
        builder = new GsonBuilder();
        GsonBuilder myBuilder = builder;
        myBuilder.registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
            @Override
            public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                JsonPrimitive prim = json.getAsJsonPrimitive();
                // The number is read as seconds since the epoch: 86400 becomes 86400000
                // milliseconds, one day after the epoch.
                long seconds = prim.getAsLong();
                return new Date(seconds * 1000);
            }
        });
        myBuilder.registerTypeAdapter(Date.class, new JsonSerializer<Date>() {
            @Override
            public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
                // Integer division drops the milliseconds, so 1500 ms is written as 1.
                return new JsonPrimitive(src.getTime() / 1000);
            }
        });

        // The type token makes the adapter apply only to List<Pair<Integer, String>> fields, not
        // to other lists.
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
                        // Each key becomes an Integer with its value as a string: {"3":"a"} gives
                        // the pair (3, "a"); a key that is not an integer throws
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
}
