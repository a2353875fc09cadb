/*
 * Service request model matching the JSON sample. It holds the owner User, the requested Service,
 * a status code, a location, flags for what the current user has already sent, an optional
 * assigned user and the responded specialists. It is Parcelable through BaseModel via CREATOR and
 * the Parcel constructor, and two requests are equal when their requestId values match.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/*
*          {
            "requestId": 34,
            "service": {
                "serviceId": 8,
                "title": "Разработчик",
                "status": "1",
                "parentId": 0,
                "level": 0,
                "children": []
            },
            "status": 0,
            "title": "Мне нужен разработчик на сайт",
            "description": "На сайте интернет-магазина",
            "latitude": "55.7887",
            "longitude": "78.5776",
            "createdAt": "2018-05-18 12:08:58",
            "updatedAt": "2018-05-18 12:08:58",
            "isOwner": false,
            "user": {
                "userId": 2,
                "name": "Иван",
                "secondName": "Петров",
                "patronymic": null,
                "image": "https://media.example/user_1",
                "phone": "+70000000000",
                "status": "1"
            },
            "isRespondSent": false,
            "isComplaintSent": false,
            "isReviewSent": false,
            "assignedUser": null
        },
 */
public class Request extends BaseModel {

    /**
     * Listing modes declared out of numeric order: MY_REQUESTS_MODE is 1, AVAILABLE_REQUESTS_MODE
     * 2 and SPECIALIST_REQUESTS_MODE 3.
     */
    public static final int AVAILABLE_REQUESTS_MODE = 2;
    public static final int SPECIALIST_REQUESTS_MODE = 3;
    public static final int MY_REQUESTS_MODE = 1;

    /**
     * Values of the status field, from 0 for new up to 4 for completed. Canceled is 1, so a
     * numeric test such as status >= STATUS_SELECTED_SPECIALIST excludes canceled requests.
     */
    public static final int STATUS_NEW = 0;
    public static final int STATUS_CANCELED = 1;
    public static final int STATUS_SELECTED_SPECIALIST = 2;
    public static final int STATUS_IMPLEMENTATION = 3;
    public static final int STATUS_COMPLETED = 4;

    /**
     * Lets Android recreate a Request from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Request> CREATOR = new Parcelable.Creator<Request>() {
        @Override
        public Request createFromParcel(Parcel in) {
            return new Request(in);
        }

        @Override
        public Request[] newArray(int size) {
            return new Request[size];
        }
    };

    /**
     * Primitive, so a missing id reads as 0, and two requests without ids compare equal.
     */
    private int requestId;
    private Service service;
    private int status;
    private int responseCount;
    private String title;
    /**
     * Gson accepts either requestDescription or description; the sample sends description.
     */
    @SerializedName(value = "requestDescription", alternate = {"description"})
    private String requestDescription;
    private double latitude;
    private double longitude;
    private Date createdAt;
    private Date updatedAt;
    /**
     * isOwner and the three sent flags read false when the JSON lacks them.
     */
    private boolean isOwner;
    private User user;
    private boolean isRespondSent;
    private boolean isComplaintSent;
    private boolean isReviewSent;
    /**
     * May be null, as the sample's assignedUser shows.
     */
    private User assignedUser;
    /**
     * Absent from the sample JSON, in which case it stays null.
     */
    private List<SpecialistRequest> respondedSpecialists;

    public Request() {
    }

    public Request(Parcel in) {
        super(in);
    }

    public int getRequestId() {
        return requestId;
    }

    public Service getService() {
        return service;
    }

    public int getStatus() {
        return status;
    }

    public int getResponseCount() {
        return responseCount;
    }

    public String getTitle() {
        return title;
    }

    public String getRequestDescription() {
        return requestDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public User getUser() {
        return user;
    }

    public boolean isRespondSent() {
        return isRespondSent;
    }

    public boolean isComplaintSent() {
        return isComplaintSent;
    }

    public boolean isReviewSent() {
        return isReviewSent;
    }

    public User getAssignedUser() {
        return assignedUser;
    }

    public List<SpecialistRequest> getRespondedSpecialists() {
        return respondedSpecialists;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof Request)) {
            return false;
        }
        // Only requestId counts; title, status and all other fields are ignored.
        return ((Request) obj).getRequestId() == requestId;
    }
}
