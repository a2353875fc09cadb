/*
 * Holds the header row of the navigation menu: its container, profile image and user-name label.
 * Callers set a name through setNavUserName and an image URL through setNavProfileImage, which
 * passes the loading to GlideHelper as a circle image.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.MenuViewHolders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class NavHeaderHolder extends RecyclerView.ViewHolder {


    private LinearLayout navHeader;
    private ImageView imageView;
    private TextView userNameTV;

    public NavHeaderHolder(View itemView) {
        super(itemView);
        navHeader = itemView.findViewById(R.id.nav_header);
        imageView = itemView.findViewById(R.id.nav_image_view);
        userNameTV = itemView.findViewById(R.id.nav_user_name);
    }

    public void setNavUserName(String name){
        userNameTV.setText(name);
    }

    public void setNavProfileImage (String imageUrl){
        // The header container supplies the context for the image load, so callers do not pass a
        // separate Context.
        GlideHelper.setCircleImageUrl(imageUrl, imageView, navHeader.getContext());
    }

    public LinearLayout getNavHeader() {
        return navHeader;
    }
}
