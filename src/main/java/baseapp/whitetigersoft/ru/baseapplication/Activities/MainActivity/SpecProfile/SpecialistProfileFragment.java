/*
 * Shows a specialist's profile: avatar, name, rating, completed-request count, a services line
 * with icon separators, price lists and a photo strip. The data either arrives ready-made as a
 * parcelable in the arguments or is loaded by user id through the profile API, and in both cases
 * setSpecialistInfo fills every section from one Specialist object. The inflated view is cached in
 * rootView, so this setup runs once per fragment instance. Tapping a photo opens a full-screen
 * viewer whose viewer and overlay are kept in fields so the close button can reach them, while the
 * price lists and the chat button each open a new fragment.
 */
package baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.Chat.ChatFragment;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.Photos.SpecPhotosAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Activities.MainActivity.SpecProfile.PriceList.PriceListAdapter;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ChatApi.ChatApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Api.ProfileApi.ProfileApiListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.BaseFragment.BaseFragment;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.GlideHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Helper.ListHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview.ImageOverlayView;
import baseapp.whitetigersoft.ru.baseapplication.Model.ImagePreview.ImageOverlayViewListener;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.App;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Chat.Chat;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.CustomFile;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.PriceList;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemClickSupport;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.RecyclerView.ItemDecoration;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.ServiceInfoObjects;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.Specialist;
import baseapp.whitetigersoft.ru.baseapplication.Model.Models.User;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.StringHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.Utils.TextHelper;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomButton;
import baseapp.whitetigersoft.ru.baseapplication.Model.View.CustomTextView;
import baseapp.whitetigersoft.ru.baseapplication.Model.WebBrowser.WebBrowserFragment;
import baseapp.whitetigersoft.ru.baseapplication.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.util.ArrayList;
import java.util.List;

public class SpecialistProfileFragment extends BaseFragment {

    /**
     * Argument key under which the page title is passed to WebBrowserFragment.
     */
    public static final String BUNDLE_KEY_WEB_TITLE = "webTitle";

    /**
     * Inflated once and kept for the fragment's lifetime; see onCreateView.
     */
    private View rootView;
    private ImageViewer imageViewer;
    private ImageOverlayView overlayView;
    private SimpleDraweeView draweeView;
    /**
     * Marker written before each service title while the services line is built, later turned into
     * separator icons by makeSpannableString.
     */
    private final String SERVICES_SEPARATOR = "sepka";

    public SpecialistProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);
        setTitle(App.getInstance().getString(R.string.string_title_specialist_profile));

        // Reusing the cached view keeps the filled profile when the fragment's view is created
        // again, and avoids a second profile load.
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_specialist_profile, container, false);
            prepareProfileInfo(rootView);
        }
        return rootView;
    }

    private void prepareProfileInfo(View view) {

        Bundle bundle = getArguments();
        if (bundle != null) {

            // A passed Specialist takes precedence over a user id; with neither key, or with no
            // arguments at all, the views stay unfilled.
            if (bundle.containsKey("specialist")) {

                Specialist specialist = bundle.getParcelable("specialist");

                if (specialist != null) {
                    setSpecialistInfo(specialist, view);
                }
            } else if (bundle.containsKey("userId")) {

                int userId = bundle.getInt("userId");
                loadSpecialistProfile(userId, view);
            }
        }
    }

    /**
     * Builds the viewer over preview URLs in the same order as photos, so startPosition indexes
     * both lists; the overlay is sized to the image count and is told about each page change.
     */
    private void showFullScreenImage(int startPosition, final List<CustomFile> photos) {

        List<String> previewImageUrls = new ArrayList<>();
        for (CustomFile customPhoto : photos) {

            previewImageUrls.add(customPhoto.getPreviewUrl());
        }

        imageViewer = new ImageViewer.Builder(getActivity(), previewImageUrls)
                .setOverlayView(initOverlayView(previewImageUrls.size()))
                .hideStatusBar(false)
                .setStartPosition(startPosition)
                .setImageChangeListener(new ImageViewer.OnImageChangeListener() {
                    @Override
                    public void onImageChange(int position) {
                        overlayView.updatePosition(position);
                    }
                })
                .show();
    }

    private ImageOverlayView initOverlayView(int imageCount) {

        overlayView = new ImageOverlayView(getActivity(), imageCount, prepareListener());
        return overlayView;
    }

    private ImageOverlayViewListener prepareListener() {

        // Closing dismisses the viewer and clears the overlay's children; both fields hold the
        // objects from the latest showFullScreenImage call.
        return new ImageOverlayViewListener() {
            @Override
            public void onButtonClose() {
                super.onButtonClose();

                imageViewer.onDismiss();
                overlayView.removeAllViews();
            }
        };
    }

    private void setSpecialistInfo(final Specialist specialist, View rootView) {

        User user = specialist.getUser();
        ImageView avatar = rootView.findViewById(R.id.image_view_avatar);
        GlideHelper.setCircleImageUrl(user.getImageUrl(), avatar, getContext());
        CustomTextView specialistName = rootView.findViewById(R.id.text_view_specialist_name);
        specialistName.setText(user.getName());
        CustomTextView ratingValue = rootView.findViewById(R.id.text_view_rating_value);
        ratingValue.setText(specialist.getRating() + "");

        CustomTextView respondCount = rootView.findViewById(R.id.text_view_respond_count);
        // A null count hides the view instead of showing a zero.
        if (specialist.getCompleteRequestsCount() != null) {

            respondCount.setVisibility(View.VISIBLE);
            respondCount.setText(TextHelper.generateCompletedRequestsString(specialist.getCompleteRequestsCount()));
        } else respondCount.setVisibility(View.GONE);

        prepareRecyclerViewPriceLists(rootView, specialist.getPriceLists());

        // Each non-empty title is appended as marker, space, title, and null entries or entries
        // without a service are skipped; titles A and B give "sepka Asepka B".
        String servicesString = "";
        if (!ListHelper.isEmpty(specialist.getServices())) {

            for (final ServiceInfoObjects serviceInfo : specialist.getServices()) {
                if (serviceInfo != null) {
                    if (serviceInfo.getService() != null) {
                        String serviceName = serviceInfo.getService().getTitle();
                        if (!StringHelper.isEmpty(serviceName))
                            servicesString = servicesString + SERVICES_SEPARATOR + " " + serviceName;
                    }
                }
            }
        }

        CustomTextView customTextView = rootView.findViewById(R.id.text_view_services);
        customTextView.setText(makeSpannableString(servicesString));
        prepareRecyclerViewPhotos(rootView, specialist.getPhotos());

        CustomButton buttonOpenChat = rootView.findViewById(R.id.button_open_chat);
        // The user id is taken, on each tap, from the Specialist captured here.
        buttonOpenChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getUserChat(specialist.getUser().getUserId());
            }
        });

    }

    /**
     * Shows a blocking progress dialog, asks the chat API for the chat with this user, then opens
     * ChatFragment with the chat id and the other participant; the dialog is hidden on both
     * success and failure.
     */
    private void getUserChat(int userId) {

        showProgressDialog(App.getInstance().getString(R.string.string_loading_operation));

        App.getInstance().getApi().getChatApi().getChatWithUser(userId, new ChatApiListener() {
            @Override
            public void onChatLoaded(Chat chat) {
                super.onChatLoaded(chat);

                hideProgressDialog();

                Bundle bundle = new Bundle();
                ChatFragment fragment = new ChatFragment();
                bundle.putInt("chatId", chat.getChatId());
                bundle.putParcelable("user", chat.getInterlocutor());
                fragment.setArguments(bundle);
                loadFragment(fragment, true);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);

                showSnackbar(errorMessage);
                hideProgressDialog();
            }
        });
    }

    /**
     * Turns the marker-laden services text into the visible text with an icon over each gap
     * between services. The first marker is simply dropped, so the first title gets no icon:
     * "sepka Asepka B" becomes " Asepka B", and the visible text is " A B".
     */
    private SpannableString makeSpannableString(String sourceString) {

        String str = sourceString.replaceFirst(SERVICES_SEPARATOR, "");

        // visible text without any separator markers
        String stringToSearch = new String(str).replaceAll(SERVICES_SEPARATOR, "");
        SpannableString sb = new SpannableString(stringToSearch);

        // each remaining marker puts a separator icon over the character at its position
        while (str.contains(SERVICES_SEPARATOR)) {

            // Markers are removed from the front one at a time, so the next marker's index in the
            // partly stripped text equals its position in the visible text; in " Asepka B" it is
            // 2, the space before B in " A B", and the icon covers that one character.
            int indexStart = str.indexOf(SERVICES_SEPARATOR);
            //first replace it

            str = str.replaceFirst(SERVICES_SEPARATOR, "");

            // A fresh drawable is made for each marker; ImageSpan sizes itself from the drawable's
            // bounds, so they are set to its natural size.
            Drawable dr = getResources().getDrawable(R.drawable.ic_services_serparator);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            sb.setSpan(new ImageSpan(dr, ImageSpan.ALIGN_BASELINE), indexStart, indexStart + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        }

        return sb;
    }

    /**
     * A load still running when the screen goes can no longer reach the activity to take its
     * progress overlay away, so it goes here.
     */
    @Override
    public void onDestroy() {
        hideProgressBar();
        super.onDestroy();
    }

    /**
     * Keeps the progress bar up until the profile API answers; success fills the cached rootView,
     * and failure shows the error message.
     */
    private void loadSpecialistProfile(int userId, final View rootView) {

        showProgressBar();
        App.getInstance().getApi().getProfileApi().loadSpecProfile(userId, new ProfileApiListener() {
            @Override
            public void onProfileLoad(Specialist specialist) {
                super.onProfileLoad(specialist);
                // Hidden before the activity check so the bar goes away even when the screen is no
                // longer shown.
                hideProgressBar();
                // A screen already left has no activity to fill its views for.
                if (getActivity() != null)
                    setSpecialistInfo(specialist, rootView);
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                showSnackbar(errorMessage);
                hideProgressBar();
            }
        });
    }

    /**
     * Each price list adds its URL in list order, so a row's position maps back to the URL the
     * adapter returns for it; with no price lists, the whole section is hidden.
     */
    private void prepareRecyclerViewPriceLists(View rootView, List<PriceList> priceLists) {

        RecyclerView recyclerViewPriceLists = rootView.findViewById(R.id.recycler_view_price_list);
        recyclerViewPriceLists.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        final PriceListAdapter priceListAdapter = new PriceListAdapter(new SpecProfileChangedListener(), true);
        recyclerViewPriceLists.setAdapter(priceListAdapter);
        recyclerViewPriceLists.addItemDecoration(new ItemDecoration(getContext(), R.drawable.divider_drawable));

        List<String> priceListUrls = new ArrayList<>();
        if (!ListHelper.isEmpty(priceLists)) {
            for (PriceList priceList : priceLists) {
                priceListUrls.add(priceList.getUrl());
            }
        }

        if (!ListHelper.isEmpty(priceLists)) {
            priceListAdapter.setPriceList(priceListUrls);
        } else {

            LinearLayout linearLayout = rootView.findViewById(R.id.view_price_lists);
            linearLayout.setVisibility(View.GONE);
        }

        //Будет обрабатывать нажатие на прайс листы
        ItemClickSupport.addTo(recyclerViewPriceLists).setOnItemClickListener(

                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        //открываем прайслист
                        WebBrowserFragment webBrowserFragment = new WebBrowserFragment();
                        Bundle bundle = new Bundle();
                        // The URL is read from the adapter at the clicked position and is passed
                        // with a fixed title under BUNDLE_KEY_WEB_TITLE.
                        bundle.putString("url", priceListAdapter.getUrl(position));
                        bundle.putString(BUNDLE_KEY_WEB_TITLE, App.getInstance().getString(R.string.string_placeholder_enter_price_list_link));

                        webBrowserFragment.setArguments(bundle);
                        loadFragment(webBrowserFragment, true);
                    }
                }
        );

    }

    /**
     * Shows the photos read-only: the adapter is in preview mode, which hides delete buttons, and
     * gets no add tile, so an adapter index equals the index into pictures that
     * showFullScreenImage receives; null or empty input hides the photo section.
     */
    private void prepareRecyclerViewPhotos(View view, final List<CustomFile> pictures) {

        RecyclerView recyclerViewPhotos = view.findViewById(R.id.recycler_view_photos);
        if (!ListHelper.isEmpty(pictures)) {

            LinearLayoutManager layoutManager = new LinearLayoutManager(App.getInstance().getAppContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerViewPhotos.setLayoutManager(layoutManager);

            // Only showPhotoPreview is overridden; the listener's other callbacks keep their
            // inherited behaviour.
            SpecPhotosAdapter specPhotosAdapter = new SpecPhotosAdapter(true, new SpecProfileChangedListener() {
                @Override
                public void showPhotoPreview(int position) {
                    super.showPhotoPreview(position);

                    showFullScreenImage(position, pictures);
                }
            });

            recyclerViewPhotos.setAdapter(specPhotosAdapter);

            //show the specialist's images
            ArrayList<Object> objects = new ArrayList<>();
            // Copied into an Object list because the adapter's list holds mixed item types.
            objects.addAll(pictures);

            specPhotosAdapter.setList(objects);

        } else {

            LinearLayout linearLayout = view.findViewById(R.id.view_photos);
            linearLayout.setVisibility(View.GONE);
        }
    }
}
