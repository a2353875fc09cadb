/*
 * Category model parcelled by BaseModel: CREATOR calls the Parcel constructor, whose super call
 * copies every instance field from the parcelled JSON, so fields here must keep no initialisers.
 */
package baseapp.whitetigersoft.ru.baseapplication.Model.Models;

import android.os.Parcel;
import android.os.Parcelable;

public class Category extends BaseModel {

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel in) {
            return new Category(in);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    private int categoryId;
    private String title;
    private String icon;
    /**
     * Boxed, so a count missing from the JSON stays null, while the int fields fall back to 0.
     */
    private Integer specialistsCount;
    /**
     * 1 when the category has a deeper level.
     */
    private int hasSubcategories;

    public Category() {
    }

    /**
     * Only CREATOR needs this; all restoring happens in the BaseModel constructor.
     */
    public Category(Parcel in) {
        super(in);
    }

    public int getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getSpecialistsCount() {
        return specialistsCount;
    }

    public int getHasSubcategories() {
        return hasSubcategories;
    }
}
