/*
 * Shows another user's profile read-only, taken from a parcelable "user" in the fragment
 * arguments: a circular avatar, the name, the rating, and a count of abandoned requests formatted
 * by TextHelper.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Profile.ProfileFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.TextHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.R;

public class ClientProfileFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        setTitle(App.getInstance().getString(R.string.string_title_client_profile));
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        setProfileInfo(view);

        return view;
    }

    private void setProfileInfo(View view) {
        Bundle args = getArguments();

        // Without arguments the layout keeps its default contents; with arguments, a "user"
        // parcelable is expected under that key.
        if (args != null) {
            User user = args.getParcelable("user");
            ImageView imageViewAvatar = view.findViewById(R.id.image_view_avatar);
            GlideHelper.setCircleImageUrl(user.getImageUrl(), imageViewAvatar, getContext());

            CustomTextView textViewSpecialName = view.findViewById(R.id.text_view_specialist_name);
            textViewSpecialName.setText(user.getName());

            CustomTextView textViewRatingValue = view.findViewById(R.id.text_view_rating_value);
            // String concatenation turns the rating into text before it reaches setText.
            textViewRatingValue.setText(user.getRating() + "");

            CustomTextView textViewRespondCount = view.findViewById(R.id.text_view_respond_count);
            // TextHelper turns the raw count into the label text shown under the rating.
            textViewRespondCount.setText(TextHelper.generateRequestsString(user.getAbandonedRequestsCount()));
        }
    }


}
