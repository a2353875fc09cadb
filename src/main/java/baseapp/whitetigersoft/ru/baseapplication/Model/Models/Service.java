/*
 * Service model parcelled through BaseModel's JSON copy, with identity by serviceId, so a restored
 * copy is found among the originals by List.contains or indexOf.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Service extends BaseModel {

    public static final Parcelable.Creator<Service> CREATOR = new Parcelable.Creator<Service>() {
        @Override
        public Service createFromParcel(Parcel in) {
            return new Service(in);
        }

        @Override
        public Service[] newArray(int size) {
            return new Service[size];
        }
    };

    private int serviceId;
    private String title;
    /**
     * Boxed, so a count absent from the JSON stays null.
     */
    private Integer serviceSpecialistsCount;

    public Service() {
    }

    public Service(Parcel in) {
        super(in);
    }

    public int getServiceId() {
        return serviceId;
    }

    public String getTitle() {
        return title;
    }

    public Integer getServiceSpecialistsCount() {
        return serviceSpecialistsCount;
    }

    /**
     * Services are equal when their serviceId matches, so a copy from a Parcel equals the original.
     */
    @Override
    public boolean equals(Object obj) {
        // A subclass of Service also passes this check, and two services with id 5 are equal even
        // when their titles differ.
        if (obj == null || !(obj instanceof Service)) {
            return false;
        }
        return ((Service) obj).getServiceId() == serviceId;
    }
}
