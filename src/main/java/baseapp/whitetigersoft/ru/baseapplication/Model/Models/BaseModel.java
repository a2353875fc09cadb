package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Parcels every instance field of the subclass as one JSON string, written with JsonParser's Gson,
 * and copies them back in the Parcel constructor. Subclasses keep their own CREATOR, and their
 * fields must have no initialisers, since those would run after restoring.
 */
public class BaseModel implements Parcelable {

    public BaseModel() {
    }

    public BaseModel(Parcel in) {
        String json = in.readString();
        if (json == null) return;
        Object copy = JsonParser.getBuilder().create().fromJson(json, getClass());
        if (copy == null) return;
        for (Class<?> c = getClass(); c != null && c != BaseModel.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) continue;
                try {
                    field.setAccessible(true);
                    field.set(this, field.get(copy));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.getBuilder().create().toJson(this));
    }
}
