/*
 * Displays a list that mixes an add-photo tile with photo files, picking each row's type from the
 * item's class: an AddRealtyPhoto marker becomes the add tile and a CustomFile becomes a photo
 * row. Clicks are not handled here but passed to the SpecProfileChangedListener: the tile asks to
 * add a photo, a picture asks for a preview at its list index, and the delete button reports the
 * file to remove. The isPreview flag, fixed at construction, hides delete buttons for read-only
 * display. Callers replace the list with setList and remove entries with deletePhoto.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.SpecProfileChangedListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Специалист может добавлять еще фотографии
 */
public class SpecPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three must stay in step.
     */
    private static final int ADD_PHOTO = 0;
    private static final int USER_PHOTO_FILE = 2;

    /**
     * Untyped so that the add marker and photo files can share one list; setList stores the
     * caller's own list object in place of this one.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private SpecProfileChangedListener specProfileChangedListener;
    private boolean isPreview;

    public SpecPhotosAdapter(SpecProfileChangedListener specProfileChangedListener) {
        this.specProfileChangedListener = specProfileChangedListener;
        this.isPreview = false;
    }

    public SpecPhotosAdapter(boolean preview, SpecProfileChangedListener specProfileChangedListener) {
        this.specProfileChangedListener = specProfileChangedListener;
        this.isPreview = preview;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {

            case ADD_PHOTO:

                view = inflater.inflate(R.layout.item_add_photo, parent, false);
                holder = new AddRealtyViewHolder(view);
                break;

            case USER_PHOTO_FILE:
                view = inflater.inflate(R.layout.item_photo, parent, false);
                holder = new PhotoViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        switch (holder.getItemViewType()) {

            case ADD_PHOTO:
                configureAddPhotoItem((AddRealtyViewHolder) holder, position);
                break;
            case USER_PHOTO_FILE:
                // The cast relies on getItemViewType having matched this position to a CustomFile.
                configureUserPhotoFileItem((PhotoViewHolder) holder, (CustomFile) items.get(position));
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setList(ArrayList<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Returns every item after index 0, on the expectation that the add tile sits first; a list of
     * size 3, holding the tile and two photos, yields just those two photos.
     */
    public ArrayList<Object> getPhotos() {
        ArrayList<Object> arrayList = new ArrayList<>();

        for (int i=1; i<items.size(); i++)
            arrayList.add(items.get(i));

        return arrayList;
    }

    /**
     * Removes by adapter position and redraws the whole list, so every later row moves up by one.
     */
    public void deletePhoto(int pos) {
        items.remove(pos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof AddRealtyPhoto)
            return ADD_PHOTO;
        else if (items.get(position) instanceof CustomFile)
            return USER_PHOTO_FILE;
        else
            return -1;
    }

    //добавить новое фото
    private void configureAddPhotoItem(AddRealtyViewHolder holder, int position) {
        holder.getImageViewAddPhoto().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                specProfileChangedListener.addPhoto();
            }
        });
    }

    private void configureUserPhotoFileItem(PhotoViewHolder photoViewHolder, final CustomFile photo) {

        // The placeholder also stands in when loading fails, and the two transforms run in order:
        // fit-center first, then center-crop.
        RequestOptions options = new RequestOptions();
        options.placeholder(R.drawable.ic_photo_placeholder);
        options.error(R.drawable.ic_photo_placeholder);
        options.transform(new MultiTransformation(new FitCenter(), new CenterCrop()));

        // A non-empty remote URL wins; otherwise the local file is loaded. Glide is given the
        // application context, so the request follows the app's lifecycle rather than the
        // screen's.
        if (!StringHelper.isEmpty(photo.getUrl()))
            Glide.with(App.getInstance().getAppContext()).load(photo.getUrl()).apply(options).into(photoViewHolder.getImageView());
        else
            Glide.with(App.getInstance().getAppContext()).load(photo.getFile()).apply(options).into(photoViewHolder.getImageView());

        //это картинка
        photoViewHolder.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is looked up at click time instead of using the bound position, so it
                // stays correct after earlier rows are removed; with equal entries, indexOf
                // returns the first.
                specProfileChangedListener.showPhotoPreview(items.indexOf(photo));
            }
        });

        // Rows are recycled, so both branches set the visibility explicitly instead of relying on
        // the layout default.
        if (isPreview)
            photoViewHolder.getDeletePhotoBtn().setVisibility(View.GONE);
        else {

            photoViewHolder.getDeletePhotoBtn().setVisibility(View.VISIBLE);
            photoViewHolder.getDeletePhotoBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //удаляем картинку
                    specProfileChangedListener.onItemRemoved(photo);

                }
            });
        }
    }

}
