/*
 * Country model parcelled by BaseModel, whose Parcel constructor fills name and phoneCode from one
 * JSON string; CREATOR rebuilds single instances and arrays of them.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Country extends BaseModel {

    public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel in) {
            return new Country(in);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    private String name;
    /**
     * A String such as "+7", so it can go straight into TextView.setText.
     */
    private String phoneCode;

    public Country() {
    }

    /**
     * Both fields are set inside super(in), so nothing after it may assign or initialise them.
     */
    public Country(Parcel in) {
        super(in);
    }

    public String getName() {
        return name;
    }

    public String getPhoneCode() {
        return phoneCode;
    }
}
