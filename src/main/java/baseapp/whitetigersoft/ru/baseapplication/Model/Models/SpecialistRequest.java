/*
 * Holds a request addressed to a specialist: comment, creation and update dates, specialist id and
 * object, a respond-sent flag and a service. It is Parcelable through CREATOR, which passes the
 * Parcel to the constructor and so to BaseModel; the public getters expose only some of the
 * fields.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class SpecialistRequest extends BaseModel {

    private int specialistRequestId;
    private String comment;
    private Date createdAt;
    private Date updatedAt;
    private int specialistId;
    private Specialist specialist;
    private boolean isRespondSent;
    private Service service;

    public SpecialistRequest() {}

    public static final Parcelable.Creator<SpecialistRequest> CREATOR = new Parcelable.Creator<SpecialistRequest>() {
        public SpecialistRequest createFromParcel(Parcel in) {
            return new SpecialistRequest(in);
        }

        public SpecialistRequest[] newArray(int size) {
            return new SpecialistRequest[size];
        }
    };

    /**
     * Reads no field here; the whole Parcel goes to the BaseModel constructor.
     */
    public SpecialistRequest(Parcel in) {
        super(in);
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public int getSpecialistId() {
        return specialistId;
    }

    public String getComment() {
        return comment;
    }

    public Specialist getSpecialist() {
        return specialist;
    }

}
