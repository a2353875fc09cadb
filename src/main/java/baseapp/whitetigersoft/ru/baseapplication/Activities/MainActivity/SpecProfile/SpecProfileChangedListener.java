/*
 * Removal and photo callbacks with empty defaults; the fragment overrides only the hooks it needs.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile;

public class SpecProfileChangedListener {
    public void onItemRemoved(Object object){

    }

    public void addPhoto(){

    }

    public void showPhotoPreview(int position){

    }
}
