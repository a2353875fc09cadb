/*
 * Links a specialist to one Service entry, with its own specialistServiceId and timestamps,
 * matching the items of a Specialist's services array. It is Parcelable through BaseModel, with
 * CREATOR calling the Parcel constructor.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/*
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
 */
public class ServiceInfoObjects extends BaseModel {

    /**
     * Android looks this field up by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ServiceInfoObjects> CREATOR = new Parcelable.Creator<ServiceInfoObjects>() {
        @Override
        public ServiceInfoObjects createFromParcel(Parcel in) {
            return new ServiceInfoObjects(in);
        }

        @Override
        public ServiceInfoObjects[] newArray(int size) {
            return new ServiceInfoObjects[size];
        }
    };

    /**
     * Primitive, so an absent id reads as 0.
     */
    private int specialistServiceId;
    private Service service;
    private Date createdAt;
    /**
     * Filled from the JSON updatedAt field, which can differ from createdAt, as in the sample.
     */
    private Date updatedAt;

    public ServiceInfoObjects() {
    }

    public ServiceInfoObjects(Parcel in) {
        super(in);
    }

    public int getSpecialistServiceId() {
        return specialistServiceId;
    }

    public Service getService() {
        return service;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
