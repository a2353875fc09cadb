/*
 * Specialist profile model: a rating, a completed-request count, the linked User, photos as
 * CustomFile, price lists and the offered services as ServiceInfoObjects. It is Parcelable through
 * BaseModel, with CREATOR using a Parcel constructor that only forwards to super.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/*        {
            "services": [
                {
                    "specialistServiceId": 1,
                    "service": {
                        "serviceId": 22,
                        "title": "Бэкэнд разработчик",
                        "status": "1",
                        "parentId": 6,
                        "level": 2
                    },
                    "createdAt": "2018-12-24 09:32:09",
                    "updatedAt": "2018-12-24 11:50:29"
                }
            ],
            "specialistId": 1,
            "completeRequestsCount": 14,
            "rating": 2.9,
            "user": {
                "userId": 4,
                "name": "Ivan",
                "secondName": "Petrov",
                "patronymic": null,
                "image": "https://media.example/user_2",
                "phone": "+70000000000",
                "status": "1"
            },
            "photos": []
        }
*/
public class Specialist extends BaseModel {

    public static final Parcelable.Creator<Specialist> CREATOR = new Parcelable.Creator<Specialist>() {
        @Override
        public Specialist createFromParcel(Parcel in) {
            return new Specialist(in);
        }

        @Override
        public Specialist[] newArray(int size) {
            return new Specialist[size];
        }
    };

    private Integer specialistId;
    /**
     * Primitive float, so getRating never returns null and reads 0 when the JSON lacks a rating;
     * the sample's 2.9 is stored as a float.
     */
    private float rating;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Boxed, unlike rating, so getCompleteRequestsCount returns null when the field is absent and
     * must be checked before unboxing.
     */
    private Integer completeRequestsCount;
    private User user;
    /**
     * An empty JSON array, as in the sample, gives an empty list rather than null.
     */
    private List<CustomFile> photos;
    /**
     * Not in the sample JSON, so it may stay null; the nested User carries its own userId.
     */
    private Integer userId;
    /**
     * Items compare by url through PriceList.equals, so contains and indexOf on this list match by
     * url.
     */
    private List<PriceList> priceLists;
    private List<ServiceInfoObjects> services;
    private String title;

    public Specialist() {
    }

    public Specialist(Parcel in) {
        super(in);
    }

    public Integer getSpecialistId() {
        return specialistId;
    }

    public Float getRating() {
        // Autoboxes the float field into a Float.
        return rating;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public Integer getCompleteRequestsCount() {
        return completeRequestsCount;
    }

    public User getUser() {
        return user;
    }

    public List<CustomFile> getPhotos() {
        return photos;
    }

    public Integer getUserId() {
        return userId;
    }

    public List<PriceList> getPriceLists() {
        return priceLists;
    }

    public List<ServiceInfoObjects> getServices() {
        return services;
    }
}
