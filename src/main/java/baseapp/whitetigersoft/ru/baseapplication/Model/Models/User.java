/*
 * User model restored field by field from BaseModel's JSON copy; the two setters change only this
 * instance, so a copy written to a Parcel carries the flags as they were when writeToParcel ran.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class User extends BaseModel {

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private int userId;
    private String name;
    private String image;
    private float rating;
    /**
     * Boxed, so a count missing from the JSON stays null instead of 0.
     */
    private Integer abandonedRequestsCount;
    /**
     * Primitive flags read as false when the JSON lacks them.
     */
    private boolean isProAccount;
    private boolean isSpecialist;

    public User() {
    }

    public User(Parcel in) {
        super(in);
    }

    public int getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return image;
    }

    public float getRating() {
        return rating;
    }

    public Integer getAbandonedRequestsCount() {
        return abandonedRequestsCount;
    }

    public boolean isProAccount() {
        return isProAccount;
    }

    public void setProAccount(boolean proAccount) {
        isProAccount = proAccount;
    }

    public boolean isSpecialist() {
        return isSpecialist;
    }

    public void setSpecialist(boolean specialist) {
        isSpecialist = specialist;
    }
}
