/*
 * Model for a specialist's price-list file. It is Parcelable through BaseModel, with CREATOR
 * rebuilding instances via the Parcel constructor, and its equality rests on the url alone.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;

import java.util.Date;

/*
            {
            "specialistPriceListId": 4,
            "url": "https://files.example/file_1",
            "createdAt": "2018-09-11 16:07:17",
            "updatedAt": "2018-09-11 16:07:17"
        }*/
public class PriceList extends BaseModel {

    /**
     * Android uses this to recreate a PriceList from a Parcel; the Parcel constructor only
     * forwards to BaseModel.
     */
    public static final Parcelable.Creator<PriceList> CREATOR = new Parcelable.Creator<PriceList>() {
        @Override
        public PriceList createFromParcel(Parcel in) {
            return new PriceList(in);
        }

        @Override
        public PriceList[] newArray(int size) {
            return new PriceList[size];
        }
    };

    private Integer specialistPriceListId;
    private String url;
    private Date createdAt;
    private Date updatedAt;

    public PriceList() {
    }

    public PriceList(Parcel in) {
        super(in);
    }

    public int getSpecialistPriceListId() {
        // Unboxes the Integer id, so the id must be set before this is called.
        return specialistPriceListId;
    }

    public String getUrl() {
        return url;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PriceList)) {
            return false;
        }
        PriceList priceList = (PriceList) obj;
        // Two price lists are equal when StringHelper.isEquals reports IS_EQUALS for their urls;
        // ids and dates are ignored.
        return StringHelper.isEquals(priceList.url, url) == StringHelper.IS_EQUALS;
    }
}
