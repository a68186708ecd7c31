/*
 * Shows a user's profile, either the signed-in user's own or another user's, as a header, a
 * swipeable photo strip and a sectioned grid of info rows. requestAllData builds five requests,
 * and the listener uses those request objects to tell the responses apart. loadProfileData sends
 * them as one batch. ProfileRequestListener stores each result and, once the count of successful
 * responses reaches expectedResponses, runs the update methods and redraws the grid. isOwnProfile,
 * fixed in onCreate, decides which rows, menu items and edit actions appear. Child screens started
 * with REQUEST_ACTIVITY, pull-to-refresh and orientation changes all re-run the same load.
 */
package ru.quavinia.android.ui.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.Snackbar;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.kingfisher.easyviewindicator.RecyclerViewIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import ru.quavinia.android.activities.AbuseUserActivity;
import ru.quavinia.android.activities.CreateNewPhotoActivity;
import ru.quavinia.android.activities.ProfileContactsEditActivity;
import ru.quavinia.android.activities.ProfileInfoEditActivity;
import ru.quavinia.android.activities.ProfilePropertyEditActivity;
import ru.quavinia.android.activities.ProfileTypeEditActivity;
import ru.quavinia.android.activities.PutOnMapActivity;
import ru.quavinia.android.activities.SexSettingsActivity;
import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.log.LogUtils;
import ru.quavinia.android.object.Album;
import ru.quavinia.android.object.Contest;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.Photo;
import ru.quavinia.android.object.Profile;
import ru.quavinia.android.object.ProfileContact;
import ru.quavinia.android.object.ProfileContacts;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.object.User;
import ru.quavinia.android.object.UserCommon;
import ru.quavinia.android.object.UserOwner;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.ConfirmDialog;
import ru.quavinia.android.ui.common.EditDialog;
import ru.quavinia.android.ui.common.GridSpacesItemDecoration;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.contest.CompetitionActivity;
import ru.quavinia.android.ui.feedback.FeedbackCategoriesActivity;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.gift.SendGiftActivity;
import ru.quavinia.android.ui.navigation.NavigationActivity;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.profile.interests.ProfileInterestsEditActivity;
import ru.quavinia.android.ui.raise.UpPositionActivityWithHistory;
import ru.quavinia.android.ui.search.SearchOnMapActivity;
import ru.quavinia.android.ui.settings.SettingsActivity;
import ru.quavinia.android.ui.settings.VipSettingsActivity;
import ru.quavinia.android.ui.vip.BuyVipActivityWithHistory;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.AppViewsHelper;
import ru.quavinia.android.utils.Attributes;
import ru.quavinia.android.utils.CollectionsUtil;
import ru.quavinia.android.utils.I18n;
import ru.quavinia.android.utils.LocationUtils;
import ru.quavinia.android.utils.LogoutHelper;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.NumberUtil;
import ru.quavinia.android.utils.PhotosUtils;
import ru.quavinia.android.utils.PluralHelper;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.widget.Section;
import ru.quavinia.android.widget.SectionedRecyclerAdapter;
import ru.open24.android.R;

public class ProfileFragment extends NavigationFragment implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Analytics parameter attached to every favorite, block, logout and interest-add event logged
     * in this class, marking the profile screen as the event's source.
     */
    private static final Param profileParam = Param.forSource("profile");

    /**
     * Request codes checked in onActivityResult(int, int, Intent). REQUEST_ACTIVITY is shared by every child
     * screen that should trigger a reload.
     */
    private static final int REQUEST_BUY_VIP = 2;
    private static final int REQUEST_ACTIVITY = 3;
    /**
     * An OK result for this code makes onActivityResult return early, with no reload and no call
     * to super.
     */
    private static final int ACTION_EDIT_SAVED = 6;

    /**
     * Optional source tag read from the arguments. requestAllData adds it to the profile request
     * only when it is non-empty.
     */
    private String sourceName;

    Toolbar toolbar;
    AppBarLayout appBarLayout;

    ImageView placeholderImage;
    RecyclerView photoList;
    View emptyPhotoView;
    ImageView mapImage;
    TextView distanceText;
    View incognitoModeView;
    ProgressBar progressBar;

    /**
     * Flattened photos of all albums from the last albums response, reordered by sortPhotos. It
     * stays null until that response arrives. openPhoto and openMainPhoto hand it to the photo
     * viewer, filtered to avatar photos for another user.
     */
    private Photo[] photos = null;
    /**
     * Taken from the hide_big_photo extra of the albums response. On another user's profile a
     * non-empty value shows the incognito view. The value is also passed to the photo viewer.
     */
    protected String hiddenPhotoMessage = null;

    /**
     * Results of the batch, each written by ProfileRequestListener as its response arrives. The
     * update methods dereference profile, profileContacts and profileInterests without null
     * checks, so they run only after the whole batch has come in.
     */
    private Profile profile = null;
    private ProfileContacts profileContacts = null;
    private ProfileInterest[] profileInterests = null;
    private User user = null;
    /**
     * True when the signed-in login equals the shown login, ignoring case. It is set once in
     * onCreate and captured by every section built in onViewCreated.
     */
    private boolean isOwnProfile;
    private boolean hasAboutMe = false;
    private boolean hasStatus = false;
    /**
     * The login whose profile is shown. Every batch request sends it, and it also goes to the edit
     * screens, gift screens and the copied profile link. It stays null when the arguments exist
     * but carry no login.
     */
    private String login;
    private AppPreferences appPreferences;

    /**
     * Created in onActivityCreated. updateLocation uses it, so no profile response may reach that
     * method earlier.
     */
    private FusedLocationProviderClient locationClient;

    /**
     * Batch bookkeeping. loadProfileData sets expectedResponses to the batch size, which is 5, and
     * clears receivedResponses. The listener counts each success, redraws when the two values
     * meet, and then clears the count again.
     */
    private int expectedResponses = 0;
    private int receivedResponses = 0;

    /**
     * requestAllData rebuilds these five objects for every batch. The listener routes each
     * finished request by comparing it with them through equals.
     */
    private Request userRequest;
    private Request profileRequest;
    private Request contactsRequest;
    private Request interestsRequest;
    private Request albumsRequest;

    /**
     * Grid of profile sections, looked up by id in onCreateView. showLoading and hideLoading swap
     * it with progressBar.
     */
    private RecyclerView recyclerView;
    /**
     * Pull-to-refresh container. onOffsetChanged and the photo strip's scroll listener both switch
     * it on and off.
     */
    SwipeRefreshLayout refreshLayout;

    private SectionedRecyclerAdapter sectionAdapter;

    /**
     * Birthday badge in the header. updateIncognito shows it only when another user's birthday
     * yields text.
     */
    View birthdayView;
    /**
     * Grid sections, created in onViewCreated in display order. Except for birthdaySection, the
     * update methods fill them after each complete batch.
     */
    private BirthdaySection birthdaySection;
    private GiftSection giftSection;
    private NoteSection statusSection;
    private NoteSection aboutMeSection;
    private ContactSection contactSection;
    private InterestSection interestSection;
    private InfoSection typeSection;
    private InfoSection propertySection;
    private InfoSection sexPreferencesSection;
    private InfoSection findSection;

    /**
     * Adapter of the horizontal photo strip and its page indicator, both set up in onViewCreated.
     * updatePhotos feeds both of them.
     */
    ProfilePhotosAdapter photosAdapter;
    RecyclerViewIndicator photoIndicator;

    /**
     * Looked up by id in onCreateView. updateHeader configures the online indicator and
     * updateContest configures the contest button.
     */
    private ImageView onlineIndicator;
    private Button competitionButton;



    /**
     * Turns a stored height into display text. 1000 maps to the more_that_210 string and 1 maps to
     * the less_that_140 string. Any other value prints as its digits. A space and the
     * height_dimentions string always follow, so 175 becomes "175 " plus that unit.
     * updateAppearance never passes 0.
     */
    private String formatHeight(short heightId) {
        String dimentions = getResources().getString(R.string.height_dimentions);

        String height;

        if (heightId == 1000) {
            height = getString(R.string.more_that_210);
        } else if (heightId == 1) {
            height = getString(R.string.less_that_140);
        } else {
            height = Short.toString(heightId);
        }
        return String.format("%s %s", height, dimentions);
    }

    /**
     * Same scheme as formatHeight, applied to weight. 1000 maps to more_that_130 and 1 maps to
     * less_that_40. Other values print as digits, followed by a space and weight_dimentions, so 70
     * becomes "70 " plus that unit.
     */
    private String formatWeight(short weightId) {
        String dimentions = getResources().getString(R.string.weight_dimentions);

        String weight;

        if (weightId == 1000) {
            weight = getString(R.string.more_that_130);
        } else if (weightId == 1) {
            weight = getString(R.string.less_that_40);
        } else {
            weight = Short.toString(weightId);
        }
        return String.format("%s %s", weight, dimentions);
    }

    /**
     * Builds one labelled row from a coded value. A null or blank code gives null. A code that
     * I18n translates to empty text also gives null, so callers can skip the row with a single
     * null check.
     */
    private InfoSection.Info buildInfo(String valueId, Attributes i18nType, int titleResId) {
        if (valueId == null || TextUtils.isEmpty(valueId.trim())) {
            return null;
        }

        String value = I18n.translate(i18nType, valueId);

        if (TextUtils.isEmpty(value)) {
            return null;
        }

        return InfoSection.Info.create(titleResId, value);
    }

    /**
     * Translates several codes and joins them with ", " into one row. An empty list, or a join
     * that comes out empty, gives null. ids must not be null, since isEmpty is called on it
     * directly.
     */
    private InfoSection.Info buildInfoList(List<String> ids, Attributes i18nType, int titleResId) {
        if (!ids.isEmpty()) {
            String info = TextUtils.join(", ", I18n.translateList(i18nType, ids));
            if (!TextUtils.isEmpty(info)) {
                return InfoSection.Info.create(titleResId, info);
            }
        }
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the app bar reports offsets only while the fragment is resumed.
        appBarLayout.removeOnOffsetChangedListener(this);
    }

    /**
     * "login" and "source" are read back in onCreate(Bundle). newInstanceForLogin omits the source, so
     * the profile request goes without it.
     */
    public static ProfileFragment newInstance(String login, String sourceName) {
        Bundle args = new Bundle();
        args.putString("login", login);
        args.putString("source", sourceName);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static ProfileFragment newInstanceForLogin(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sends a request carrying a login and an id, and lets the default listener handle the
     * outcome; nothing local changes when it finishes. Both gift deletions use it with the
     * signed-in login and the gift id.
     */
    private void sendRequest(int code, String userLogin, long id) {
        Request request = new Request(code);
        request.put("login", userLogin);
        request.put("id", id);
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()));
    }

    /**
     * Computes the distance from the device's last known location to the profile's coordinates.
     * Callers reach it only once coarse location permission is granted, either straight from the
     * profile response or from onRequestPermissionsResult.
     */
    @SuppressLint("MissingPermission")
    private void updateLocation(Profile profile) {
        final Location endPosition = new Location("");
        endPosition.setLatitude(profile.getLatitude());
        endPosition.setLongitude(profile.getLongitude());

        // The location callback can run after the view has gone, so the text is touched only while
        // isAdded() holds. The distance text is hidden when formatting yields nothing.
        locationClient.getLastLocation().addOnSuccessListener((OnSuccessListener<Location>) startPosition -> {
            if (isAdded()) {
                String distanceString = LocationUtils.formatDistance(distanceText.getContext(), endPosition, startPosition);
                distanceText.setText(distanceString);
                distanceText.setVisibility(!TextUtils.isEmpty(distanceString) ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Pushes the photos and the main photo id into the strip and refreshes the indicator count. A
     * null array or one of length 0 counts as empty. With no photos, the own profile shows
     * emptyPhotoView and another profile shows a gender placeholder. With photos, both stay
     * hidden.
     */
    private void updatePhotos(Photo[] photos) {
        photosAdapter.setMainPhotoId(user == null ? null : user.getMainPhotoId());
        photosAdapter.setPhotos(photos == null ? null : Arrays.asList(photos));
        photoIndicator.forceUpdateItemCount();

        boolean isEmptyAlbum = photos == null || photos.length <= 0;
        emptyPhotoView.setVisibility(isOwnProfile && isEmptyAlbum ? View.VISIBLE : View.GONE);

        // The placeholder resource depends on the user's gender, and null is passed when user has
        // not loaded yet.
        placeholderImage.setImageResource(UserUtil.getPlaceholderResId(user != null ? user.getGender() : null));
        placeholderImage.setVisibility(!isOwnProfile && isEmptyAlbum ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the gift dialog. Only the owner gets delete actions. Each deletion asks for
     * confirmation, applies the change on screen first, and then sends its request with the
     * signed-in login and the gift id.
     */
    private void showGiftDialog(Gift gift) {
        GiftDialogFragment dialog = GiftDialogFragment.newInstance(gift, isOwnProfile);
        if (isOwnProfile) {
            dialog.setActionListener(new GiftDialogFragment.ActionListener() {
                @Override
                public void onMessageDeleteClicked(Gift gift) {
                    QuestionDialog.newInstance()
                            .setMessageId(R.string.question_want_to_delete_gift_text)
                            .setPositiveButton(R.string.ok, v -> {
                                // Deleting the message only hides it in the dialog and clears the
                                // gift's text. The gift itself stays in the section.
                                dialog.hideMessage();
                                gift.setText(null);
                                sendRequest(671,
                                        AppPreferences.getInstance().getLogin(),
                                        gift.getId());
                            })
                            .setNegativeButton(R.string.cancel, null).show(getFragmentManager(), "ProfileFragment");
                }

                @Override
                public void onGiftDeleteClicked(Gift gift) {
                    QuestionDialog.newInstance()
                            .setMessageId(R.string.question_want_to_delete_gift)
                            .setPositiveButton(R.string.ok, v -> {
                                // Deleting the gift removes it from the section and redraws the
                                // grid before the request goes out, then closes the dialog.
                                giftSection.removeGift(gift);
                                sectionAdapter.notifyDataSetChanged();
                                sendRequest(670,
                                        AppPreferences.getInstance().getLogin(),
                                        gift.getId());
                                dialog.dismiss();
                            })
                            .setNegativeButton(R.string.cancel, null).show(getFragmentManager(), "ProfileFragment");
                }
            });
        }
        dialog.show(getFragmentManager(), "ProfileFragment");
    }

    /**
     * Edits the status in a dialog prefilled with the current text. Empty input puts the
     * placeholder in the section and sends a request with the existing statusId. Non-empty input
     * appears in the section at once and is sent. The profile's status and id change only when
     * that request finishes, with the id taken from the response.
     */
    private void editStatus() {
        EditDialog.newInstance()
                .setTitleResId(R.string.profile_status_empty)
                .setInitialText(profile.getStatus())
                .setOnConfirmListener(status -> {
                    // hasStatus is true here exactly when the entered text is empty, and that
                    // selects the first branch.
                    hasStatus = TextUtils.isEmpty(status);
                    if (hasStatus) {
                        statusSection.setText(getString(R.string.profile_status_empty));

                        Request contactsRequest = new Request(217);
                        contactsRequest.put("login", login);
                        contactsRequest.put("id", profile.getStatusId());
                        MyLoveRequestManager.getInstance(getActivity()).execute(contactsRequest, new DefaultRequestListener(getActivity(), false));
                    } else {
                        statusSection.setText(status);

                        Request request = new Request(216);
                        request.put("login", login);
                        request.put("status", status);
                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                String id = resultData.getString("id");
                                profile.setStatus(status);
                                profile.setStatusId(id);
                            }
                        });
                    }
                    // Redraws the grid for both branches right away, without waiting for either
                    // request.
                    sectionAdapter.notifyDataSetChanged();
                }).show(getFragmentManager(), "ProfileFragment");
    }

    /**
     * Edits the about-me text. The section changes at once and shows the placeholder for empty
     * input. The entered text, empty or not, is sent in one request. profile.aboutMe is replaced
     * only when that request finishes.
     */
    private void editAboutMe() {
        EditDialog.newInstance()
                .setTitleResId(R.string.profile_aboutme_empty)
                .setInitialText(profile.getAboutMe())
                .setOnConfirmListener(aboutMe -> {
                    hasAboutMe = TextUtils.isEmpty(aboutMe);
                    if (hasAboutMe) {
                        aboutMeSection.setText(getString(R.string.profile_aboutme_empty));
                    } else {
                        aboutMeSection.setText(aboutMe);
                    }
                    sectionAdapter.notifyDataSetChanged();

                    Request aboutMeRequest = new Request(215);
                    aboutMeRequest.put("login", login);
                    aboutMeRequest.put("about", aboutMe);
                    MyLoveRequestManager.getInstance(getActivity()).execute(aboutMeRequest, new DefaultRequestListener(getActivity()) {
                        @Override
                        public void onRequestFinished(Request request, Bundle resultData) {
                            super.onRequestFinished(request, resultData);
                            resultData.getString("about");
                            profile.setAboutMe(aboutMe);
                        }
                    });
                }).show(getFragmentManager(), "ProfileFragment");
    }

    /**
     * Listener for one batch from loadProfileData. Each response is matched to its request field
     * and stored. Albums, profile and user responses also update some views immediately. The full
     * redraw waits until receivedResponses reaches expectedResponses.
     */
    class ProfileRequestListener extends DefaultRequestListener {

        ProfileRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestStart() {
            super.onRequestStart();
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            // A response that arrives while getActivity() is null or isAdded() is false is dropped and not
            // counted. That batch then never reaches expectedResponses and never triggers a
            // redraw.
            if (getActivity() != null && isAdded()) {
                if (request.equals(albumsRequest)) {
                    // Read for every profile. Only another user's profile uses it here, to show or
                    // hide the incognito view.
                    hiddenPhotoMessage = resultData.getString("hide_big_photo");

                    if (!isOwnProfile) {
                        if (!TextUtils.isEmpty(hiddenPhotoMessage)) {
                            incognitoModeView.setVisibility(View.VISIBLE);
                            incognitoModeView.setOnClickListener(v -> {
                                ToastHelper.showInfoToast(getContext(), R.string.label_restricted_photo_view);
                            });
                        } else {
                            incognitoModeView.setVisibility(View.GONE);
                        }
                    }

                    // Two passes over the albums. The first sums the album sizes to size the
                    // array, and the second copies the photos in album order. For albums of 3 and
                    // 2 photos, size is 5 and photos[0] to photos[2] come from the first album.
                    ArrayList<Album> albumList = resultData.getParcelableArrayList("albums");

                    int size = 0;
                    for (Album album: albumList) {
                        size += album.size();
                    }

                    photos = new Photo[size];
                    int count = 0;
                    for(Album album: albumList) {
                        for(Photo photo: album) {
                            photos[count] = photo;
                            count++;
                        }
                    }

                    // Another user's photos pass through filterAvatarPhotos here, and sortPhotos
                    // applies the same filter again before ordering them.
                    photos = isOwnProfile ? photos : PhotosUtils.filterAvatarPhotos(photos);

                    // The strip updates as soon as the albums arrive, without waiting for the
                    // batch redraw.
                    sortPhotos();
                } else if (request.equals(profileRequest)) {
                    // The profile is stored, and the map, distance and contest views update at
                    // once. On the own profile the incognito view follows the profile's incognito
                    // flag, and tapping it explains incognito mode.
                    profile = resultData.getParcelable("profile");
                    if (isOwnProfile) {
                        incognitoModeView.setVisibility(profile.isIncognito() ? View.VISIBLE : View.GONE);

                        incognitoModeView.setOnClickListener(v -> {
                            ToastHelper.showInfoToast(getContext(), R.string.label_incognito_mode);
                        });
                    }

                    String mapUrl = profile.getMapUrl();
                    if (!TextUtils.isEmpty(mapUrl)) {
                        mapImage.setVisibility(View.VISIBLE);
                        GlideApp.with(mapImage.getContext())
                                .load(mapUrl)
                                .centerCrop()
                                .into(mapImage);
                        double latitude = profile.getLatitude();
                        double longitude = profile.getLongitude();
                        // Distance is computed only for another user whose latitude and longitude
                        // are both non-zero. Without coarse location permission the fragment asks
                        // for it, after a rationale snackbar when the platform says one is due.
                        // The answer arrives in onRequestPermissionsResult under request code 1.
                        if (!isOwnProfile && latitude != 0 && longitude != 0) {
                            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {

                                if (ProfileFragment.this.shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    Snackbar.make(getView(), R.string.need_access_coarse_location, Snackbar.LENGTH_LONG)
                                            .setAction(R.string.ok, (view) -> {
                                                ProfileFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                                            }).show();

                                } else {
                                    ProfileFragment.this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                                            1);
                                }
                            } else {
                                updateLocation(profile);
                            }
                        }
                    } else {
                        mapImage.setVisibility(View.GONE);
                    }
                    // updateContest runs on every profile response, outside the batch redraw.
                    updateContest();

                } else if (request.equals(contactsRequest)) {
                    profileContacts = resultData.getParcelable("profile_contacts");
                } else if (request.equals(interestsRequest)) {
                    profileInterests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");
                } else if (request.equals(userRequest)) {
                    // The user response also sets up the toolbar. On the own profile it stores the
                    // VIP flag in preferences and updates the counters. For that cast to work, the
                    // user must be a UserOwner.
                    user = resultData.getParcelable("user");
                    initToolbar();

                    if (isOwnProfile) {
                        appPreferences.setVip(user.isVip());
                        NumberUtil.update(((UserOwner)user).getCounters());
                    }
                    // The birthday badge depends on user, so it is refreshed here rather than in
                    // the batch redraw.
                    updateIncognito(getView());
                }

                // Only successful responses reach this counter. A failure goes to onRequestCustomError() below, which
                // ends the screen.
                receivedResponses++;

                // With five requests, the fifth success runs the update methods below in this
                // order. It then redraws the grid, swaps the spinner for the grid and ends any
                // pull-to-refresh.
                if (receivedResponses == expectedResponses) {
                    receivedResponses = 0;

                    updateAboutMe();
                    updateMainInfo();
                    updateContacts();
                    updateGifts();
                    updateInterests();
                    updateProperty();
                    updateStatus();
                    updateAppearance();
                    updateHeader();
                    updateTarget();

                    sectionAdapter.notifyDataSetChanged();
                    hideLoading();

                    refreshLayout.setRefreshing(false);
                }
            }
        }

        @Override
        public void onRequestCustomError(Request request, Bundle bundle) {
            // Does nothing once the fragment has lost its activity. The message shown comes from
            // the error_message extra.
            if (getActivity() != null) {
                final String errorMessage = bundle.getString("error_message");
                ToastHelper.showErrorToast(ProfileFragment.this.getActivity(), errorMessage);
                ProfileFragment.this.getActivity().finish();
            }
        }
    }

    /**
     * The grid and the spinner are never visible together. showLoading runs when each batch
     * starts, and hideLoading runs when it completes.
     */
    private void showLoading() {
        recyclerView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        recyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Text counts as present when it is non-empty and not exactly one space, so "  " with two
     * spaces still counts. Another user's section is hidden when there is no text. The own profile
     * shows the placeholder string in that case.
     */
    private void updateAboutMe() {
        String aboutme = profile.getAboutMe();
        if (!TextUtils.isEmpty(aboutme)) {
            hasAboutMe = !aboutme.equalsIgnoreCase(" ") && !aboutme.equalsIgnoreCase("");
        } else {
            hasAboutMe = false;
        }

        if (!hasAboutMe && !isOwnProfile) {
            aboutMeSection.setVisible(false);
        } else if (hasAboutMe && !isOwnProfile) {
            aboutMeSection.setText(aboutme);
        } else if (!hasAboutMe && isOwnProfile) {
            aboutMeSection.setText(getString(R.string.profile_aboutme_empty));
        } else if (hasAboutMe && isOwnProfile) {
            aboutMeSection.setText(aboutme);
        }
    }

    /**
     * Collects the sexual-preferences rows in a fixed order: orientation, frequency, size, HIV
     * flag, excites. If any rows exist, the section shows them. Otherwise the owner sees the empty
     * state and other viewers lose the section.
     */
    private void updateMainInfo() {
        List<InfoSection.Info> mainInfoList = new ArrayList<>();

        String orientation = profile.getOrientation();

        if (orientation != null && !TextUtils.isEmpty(orientation)) {
            Attributes type;

            // Orientation codes are translated with the men's or women's table, chosen by the
            // user's gender. user must be loaded at this point.
            if (UserUtil.isMale(user.getGender())) {
                type = Attributes.menOrientations;
            } else {
                type = Attributes.womenOrientations;
            }

            orientation = I18n.translate(type, orientation);

            if (!TextUtils.isEmpty(orientation)) {
                mainInfoList.add(InfoSection.Info.create(R.string.orientation, orientation));
            }
        }

        InfoSection.Info frequentlyInfo = buildInfo(profile.getSexFrequency(), Attributes.sexFrequently, R.string.sex_frequently);
        if(frequentlyInfo != null) {
            mainInfoList.add(frequentlyInfo);
        }

        String sizeId = null;
        Attributes attribute = null;
        int title = 0;

        // Gender "b" selects the dick-size field and table. Any other gender, or a null user,
        // selects breast size.
        if(user != null && user.getGender().equals("b")) {
            sizeId = profile.getDickSize();
            attribute = Attributes.dick;
            title = R.string.dick_size;
        } else {
            sizeId = profile.getBreastSize();
            attribute = Attributes.breast;
            title = R.string.breast_size;
        }

        InfoSection.Info sizeInfo = buildInfo(sizeId, attribute, title);
        if (sizeInfo != null) {
            mainInfoList.add(sizeInfo);
        }

        // This is only a flag. When it is set, the row shows the fixed hiv_value string.
        boolean hasHIV = profile.hasHivStatus();
        if (hasHIV) {
            mainInfoList.add(InfoSection.Info.create(R.string.hiv_status, getString(R.string.hiv_value)));
        }

        // Built only when the excites list is non-empty. The trimmed free text is appended after
        // ",\n" only when the list holds the excite_edit_toggle code. If the translated list reads
        // A, B, the toggle is present and the text is T, the value is "A, B,\nT".
        ArrayList<String> excises = profile.getExcites();
        if (!excises.isEmpty()) {
            List<String> excisesTranslated = I18n.translateList(Attributes.excite, excises);

            String parafilia = profile.getExciteText();
            if (parafilia != null) {
                parafilia = parafilia.trim();
            }
            if (!excisesTranslated.isEmpty() || !TextUtils.isEmpty(parafilia)) {
                StringBuilder excitesInfo = new StringBuilder(TextUtils.join(", ", excisesTranslated));
                if (parafilia != null && excises.contains("excite_edit_toggle")) {
                    if (!TextUtils.isEmpty(excitesInfo)) {
                        excitesInfo.append(",\n");
                    }

                    excitesInfo.append(parafilia);
                }

                mainInfoList.add(InfoSection.Info.create(R.string.excites, excitesInfo, true));
            }
        }

        if (mainInfoList.size() > 0) {
            sexPreferencesSection.setState(Section.State.ITEM);
            sexPreferencesSection.setItems(mainInfoList);
        } else {
            if (isOwnProfile) {
                sexPreferencesSection.setState(Section.State.EMPTY);
            } else {
                sexPreferencesSection.setVisible(false);
            }
        }
    }

    /**
     * Other viewers lose the section when there are no contacts, and the owner sees its empty
     * state.
     */
    private void updateContacts() {
        List<ContactSection.Contact> list = new ArrayList<>();

        Crashlytics.log(Log.DEBUG, "CONTACTS", Boolean.toString(profileContacts.isEmpty()));

        if(profileContacts.isEmpty()) {
            if (!isOwnProfile) {
                contactSection.setVisible(false);
            } else {
                contactSection.setState(Section.State.EMPTY);
            }
        } else {
            // Links are built only when the signed-in user is VIP. A non-VIP viewer sees the empty
            // state even when contacts exist. Each present contact becomes a clickable URL span
            // over its whole url, paired with its network icon.
            if(AppPreferences.getInstance().isVip()) {
                ProfileContact vk = profileContacts.getVk();
                if(vk != null) {
                    SpannableString vk1 = new SpannableString(vk.getUrl());
                    vk1.setSpan(new URLSpan(vk.getUrl()), 0, vk.getUrl().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    list.add(new ContactSection.Contact(R.drawable.ic_vk, vk1));
                }

                ProfileContact odnoklassniki = profileContacts.getOdnoklassniki();
                if(odnoklassniki != null) {
                    SpannableString odnoklassniki1 = new SpannableString(odnoklassniki.getUrl());
                    odnoklassniki1.setSpan(new URLSpan(odnoklassniki.getUrl()), 0, odnoklassniki.getUrl().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    list.add(new ContactSection.Contact(R.drawable.ic_odnoklasniki, odnoklassniki1));
                }

                ProfileContact facebook = profileContacts.getFacebook();
                if(facebook != null) {
                    SpannableString facebook1 = new SpannableString(facebook.getUrl());
                    facebook1.setSpan(new URLSpan(facebook.getUrl()), 0, facebook.getUrl().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    list.add(new ContactSection.Contact(R.drawable.ic_fb, facebook1));
                }
            } else {
                contactSection.setState(Section.State.EMPTY);
            }
        }

        // The item state is set only when at least one link was built. A VIP viewer whose
        // non-empty contacts hold none of the three entries keeps the section's previous state.
        if(list.size() > 0) {
            contactSection.setState(Section.State.ITEM);
            contactSection.setItems(list);
        }
    }

    private void updateGifts() {
        ArrayList<Gift> list = profile.getGifts();

        giftSection.setGifts(list, user);
    }

    /**
     * profileInterests must be non-null. An empty array gives the owner the empty state and hides
     * the section from other viewers.
     */
    private void updateInterests() {
        if (profileInterests.length > 0) {
            interestSection.setState(Section.State.ITEM);
            interestSection.setItems(Arrays.asList(profileInterests));
        } else {
            if (isOwnProfile) {
                interestSection.setState(Section.State.EMPTY);
            } else {
                interestSection.setVisible(false);
            }
        }
    }

    /**
     * Builds up to three rows: property, pets and car. The property and pet rows follow the
     * excites scheme, with their own toggle codes and ", " in place of ",\n" before the free text.
     * The car row appears when the property codes include car_i_have.
     */
    private void updateProperty() {
        List<InfoSection.Info> propertyInfoList = new ArrayList<>();

        ArrayList<String> property = profile.getProperty();
        if (property != null && !property.isEmpty()) {
            List<String> propertyTranslated = I18n.translateList(Attributes.property, property);
            String parafilia = profile.getPropertyText();
            if (parafilia != null) {
                parafilia = parafilia.trim();
            }
            if (propertyTranslated.size() > 0 || !TextUtils.isEmpty(parafilia)) {
                StringBuilder propertyInfo = new StringBuilder(TextUtils.join(", ", propertyTranslated));
                if (parafilia != null && property.contains("property_edit_toggle")) {
                    if (!TextUtils.isEmpty(propertyInfo)) {
                        propertyInfo.append(", ");
                    }

                    propertyInfo.append(parafilia);
                }

                propertyInfoList.add(InfoSection.Info.create(R.string.my_property, propertyInfo, true));
            }
        }


        ArrayList<String> animal = profile.getAnimals();
        if (animal != null && !animal.isEmpty()) {
            List<String> animalTranslated = I18n.translateList(Attributes.animals, animal);
            String parafilia = profile.getAnimalText();
            if (parafilia != null) {
                parafilia = parafilia.trim();
            }
            if (animalTranslated.size() > 0 || !TextUtils.isEmpty(parafilia)) {
                StringBuilder animalInfo = new StringBuilder(TextUtils.join(", ", animalTranslated));
                if (parafilia != null && animal.contains("animal_edit_toggle")) {
                    if (!TextUtils.isEmpty(animalInfo)) {
                        animalInfo.append(", ");
                    }

                    animalInfo.append(parafilia);
                }
                propertyInfoList.add(InfoSection.Info.create(R.string.property_pets, animalInfo, true));
            }
        }

        if (profile.getProperty() != null && profile.getProperty().contains("car_i_have")) {
            // Make comes first and model second. CollectionsUtil.filterEmpty processes the pair
            // before the ", " join, and no row is added when the joined text is empty.
            String carInfo = TextUtils.join(", ", CollectionsUtil.filterEmpty(new ArrayList<String>() {{
                add(profile.getCarMake());
                add(profile.getCarModel());
            }}));

            if (!TextUtils.isEmpty(carInfo)) {
                propertyInfoList.add(InfoSection.Info.create(R.string.property_car, carInfo));
            }
        }

        if (propertyInfoList.size() > 0) {
            propertySection.setState(Section.State.ITEM);
            propertySection.setItems(propertyInfoList);

        } else {
            if (isOwnProfile) {
                propertySection.setState(Section.State.EMPTY);
            } else {
                propertySection.setVisible(false);
            }
        }
    }

    /**
     * Shows the status text when there is one. With no status, the owner sees the placeholder and
     * other viewers lose the section. hasStatus is set true exactly when the status is empty.
     */
    private void updateStatus() {
        String status = profile.getStatus();
        hasStatus = TextUtils.isEmpty(status);

        if(!TextUtils.isEmpty(status) || isOwnProfile) {

            if (TextUtils.isEmpty(status) && isOwnProfile) {
                statusSection.setText(getString(R.string.profile_status_empty));
            } else if (!TextUtils.isEmpty(status) && isOwnProfile) {
                statusSection.setText(status);
            } else if (!TextUtils.isEmpty(status) && !isOwnProfile) {
                statusSection.setText(status);
            }
        } else{
            statusSection.setVisible(false);
        }
    }

    /**
     * Builds the type section's rows in display order, from constitution to willing-children
     * status. Coded fields go through buildInfo, so blank or untranslatable values drop out. The
     * section follows the same rule as the others: rows when there are any, otherwise the empty
     * state for the owner and a hidden section for other viewers.
     */
    private void updateAppearance() {
        List<InfoSection.Info> appearanceInfoList = new ArrayList<>();

        InfoSection.Info constitutionInfo = buildInfo(profile.getConstitution(), Attributes.constitution, R.string.constitution);
        if (constitutionInfo != null) {
            appearanceInfoList.add(constitutionInfo);
        }

        String heightWeight = null;
        short height = profile.getHeight();
        // Height and weight of 0 add no row. Other values go through formatHeight or formatWeight.
        if (height != 0) {
            heightWeight = this.formatHeight(height);

            appearanceInfoList.add(InfoSection.Info.create(R.string.height, heightWeight));
        }

        short weight = profile.getWeight();
        if (weight != 0) {
            heightWeight = this.formatWeight(weight);

            appearanceInfoList.add(InfoSection.Info.create(R.string.weight, heightWeight));
        }

        InfoSection.Info bodyArtInfo = buildInfoList(profile.getBodyArt(), Attributes.bodyArt, R.string.bodyart);
        if (bodyArtInfo != null) {
            appearanceInfoList.add(bodyArtInfo);
        }

        InfoSection.Info hairInfo = buildInfo(profile.getHair(), Attributes.hair, R.string.hair);
        if(hairInfo != null) {
            appearanceInfoList.add(hairInfo);
        }

        InfoSection.Info hairOnBodyInfo = buildInfo(profile.getHairOnBody(), Attributes.hairOnBody, R.string.hair_on_body);
        if(hairOnBodyInfo != null) {
            appearanceInfoList.add(hairOnBodyInfo);
        }

        InfoSection.Info eyeColorInfo = buildInfo(profile.getEyeColor(), Attributes.eyeColor, R.string.eye_color);
        if(eyeColorInfo != null) {
            appearanceInfoList.add(eyeColorInfo);
        }

        InfoSection.Info opticsInfo = buildInfo(profile.getOptics(), Attributes.optics, R.string.optics);
        if(opticsInfo != null) {
            appearanceInfoList.add(opticsInfo);
        }

        InfoSection.Info dreamTimeInfo = buildInfo(profile.getDreamTime(), Attributes.dreamTime, R.string.dreamtime);
        if(dreamTimeInfo != null) {
            appearanceInfoList.add(dreamTimeInfo);
        }

        InfoSection.Info religionInfo = buildInfo(profile.getReligion(), Attributes.religion, R.string.religion);
        if(religionInfo != null) {
            appearanceInfoList.add(religionInfo);
        }

        InfoSection.Info sociotypeinfo = buildInfo(profile.getSociotype(), Attributes.sociotype, R.string.sociotype);
        if(sociotypeinfo != null) {
            appearanceInfoList.add(sociotypeinfo);
        }

        InfoSection.Info educationInfo = buildInfo(profile.getEducation(), Attributes.education, R.string.education);
        if(educationInfo != null) {
            appearanceInfoList.add(educationInfo);
        }

        // Language codes are translated. When the list holds language_edit_toggle and the trimmed
        // free text is non-empty, that text is added as one more entry. The entries are joined
        // with ", ", and an empty list adds no row.
        List<String> languages = profile.getLanguages();
        if(languages != null) {
            List<String> languagesTranslated = I18n.translateList(Attributes.languages, languages);
            if (languages.size() > 0) {
                String language = profile.getLanguageText();
                if(language != null) language = language.trim();

                if (languages.contains("language_edit_toggle")
                        && !TextUtils.isEmpty(language)) {
                    languagesTranslated.add(language);
                }

                String languageInfo = TextUtils.join(", ", languagesTranslated);
                if (!TextUtils.isEmpty(languageInfo)) {
                    appearanceInfoList.add(InfoSection.Info.create(R.string.know_languages, languageInfo));
                }
            }
        }

        InfoSection.Info appearanceInfo = buildInfo(profile.getAppearance(), Attributes.appearance, R.string.appearance);
        if (appearanceInfo != null) {
            appearanceInfoList.add(appearanceInfo);
        }

        String professionInfo = profile.getProfession();
        if (professionInfo != null && !TextUtils.isEmpty(professionInfo.trim())) {
            appearanceInfoList.add(InfoSection.Info.create(R.string.profession, professionInfo, true));
        }

        InfoSection.Info incomeInfo = buildInfo(profile.getIncome(), Attributes.income, R.string.income);
        if (incomeInfo != null) {
            appearanceInfoList.add(incomeInfo);
        }

        InfoSection.Info habitationInfo = buildInfo(profile.getHabitation(), Attributes.habitation, R.string.habitation);
        if (habitationInfo != null) {
            appearanceInfoList.add(habitationInfo);
        }

        InfoSection.Info addictionInfo = buildInfo(profile.getAddiction(), Attributes.addiction, R.string.addiction);
        if (addictionInfo != null) {
            appearanceInfoList.add(addictionInfo);
        }

        // For the codes "y" and "g", the translated status is split on commas. When there are
        // exactly two parts, the translated child count goes between them, so parts P and Q with
        // count C become "P, C, Q"; spaces next to the comma stay on the parts. Any other part
        // count sets the value to null before the row is added. Other codes are translated
        // directly.
        String childrenStatusInfo = profile.getChildrenStatus();
        if (childrenStatusInfo != null && !TextUtils.isEmpty(childrenStatusInfo.trim())) {

            if (childrenStatusInfo.equalsIgnoreCase("y") || childrenStatusInfo.equalsIgnoreCase("g")) {
                String childrenCountInfo = I18n.translate(Attributes.babyCount, profile.getChildrenCount());

                childrenStatusInfo = I18n.translate(Attributes.haveBaby, childrenStatusInfo);

                String[] babyInfo = childrenStatusInfo.split(Pattern.quote(","));
                if (babyInfo.length == 2) {
                    List<String> babyInfoList = new ArrayList<>(Arrays.asList(babyInfo));
                    if (!TextUtils.isEmpty(childrenCountInfo)) {
                        babyInfoList.add(1, childrenCountInfo);
                    }
                    childrenStatusInfo = TextUtils.join(", ", babyInfoList);
                } else {
                    childrenStatusInfo = null;
                }
            } else {
                childrenStatusInfo = I18n.translate(Attributes.haveBaby, childrenStatusInfo);
            }
            appearanceInfoList.add(InfoSection.Info.create(R.string.has_baby, childrenStatusInfo));
        }

        InfoSection.Info partnerChildrenStatusInfo = buildInfo(profile.getPartnerChildrenStatus(), Attributes.partnerChildrenStatus, R.string.partner_baby);
        if (partnerChildrenStatusInfo != null) {
            appearanceInfoList.add(partnerChildrenStatusInfo);
        }

        InfoSection.Info willingChildrenStatusInfo = buildInfo(profile.getWillingChildrenStatus(), Attributes.willingChildrenStatus, R.string.willing_children_status);
        if (willingChildrenStatusInfo != null) {
            appearanceInfoList.add(willingChildrenStatusInfo);
        }

        if (appearanceInfoList.size() > 0) {
            typeSection.setState(Section.State.ITEM);
            typeSection.setItems(appearanceInfoList);
        } else {
            if (isOwnProfile) {
                typeSection.setState(Section.State.EMPTY);
            } else {
                typeSection.setVisible(false);
            }
        }
    }

    /**
     * Fills the header from user and profile: the name, the online indicator, a short line of age,
     * status and country, and the map and distance views. Runs only in the batch redraw, when both
     * user and profile are loaded.
     */
    private void updateHeader() {
        TextView nameTextView = (TextView) getView().findViewById(ru.quavinia.android.R.id.name);
        nameTextView.setText(user.getName());

        // The owner's indicator opens VIP settings under code 2, which equals REQUEST_BUY_VIP, so
        // an OK result reloads the profile.
        if (isOwnProfile) {
            onlineIndicator.setVisibility(View.VISIBLE);
            onlineIndicator.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VipSettingsActivity.startForResult(ProfileFragment.this, 2);
                }
            });
        } else {
            // For another user, user must be a UserCommon. The indicator is tinted green when the
            // user is active and gray otherwise. It is hidden when the device string is blank.
            UserCommon userC = (UserCommon) user;
            onlineIndicator.setColorFilter(ContextCompat.getColor(getContext(), userC.isActive() ? R.color.green : R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
            final boolean isHideLastSeen = userC.getDevice().trim().length() <= 0;
            onlineIndicator.setVisibility(isHideLastSeen ? View.GONE : View.VISIBLE);
            if (!isHideLastSeen) {
                if (!userC.isActive()) {
                    // The device string is parsed as a timestamp to build the last-seen text.
                    // Tapping the name or the indicator shows that text in a toast, with wording
                    // chosen by gender.
                    final String lastSeen = TimeUtils.formatRelativeDate(getContext(), new Date(TimeUtils.parseTimestamp(userC.getDevice())));

                    View.OnClickListener onClick = (view1) -> {
                        ToastHelper.showOnlineToast(getContext(), PluralHelper.formatPlural(
                                getResources().getString(R.string.online_view_last_seen),
                                new String[]{UserUtil.isMale(user.getGender()) ? "b" : user.getGender(), lastSeen}));
                    };
                    nameTextView.setOnClickListener(onClick);
                    onlineIndicator.setOnClickListener(onClick);

                } else {
                    // For an active user the toast says online. When the platform type is not
                    // NONE, ". " and the string for Android, Windows Phone or iOS follow.
                    final StringBuilder message = new StringBuilder(getString(R.string.online_view_online));

                    if (userC.getPlatformType() != UserCommon.LastSeenType.NONE) {
                        message.append(". ");
                    }

                    switch (userC.getPlatformType()) {
                        case ANDROID:
                            message.append(getString(R.string.uses_android_app));
                            break;
                        case WINPHONE:
                            message.append(getString(R.string.uses_winphone_app));
                            break;
                        case IOS:
                            message.append(getString(R.string.uses_ios_app));
                            break;
                        default:
                            break;
                    }

                    View.OnClickListener onClick = (view1) -> {
                        ToastHelper.showOnlineToast(getContext(), message.toString());
                    };
                    nameTextView.setOnClickListener(onClick);
                    onlineIndicator.setOnClickListener(onClick);
                }
            }
        }

        // Parts that are missing, and an age of 0, are left out. For age 30 and status S with no
        // country, the line is the plural age string for 30, then ", S".
        List<String> shortInfo = new ArrayList<>();
        if (this.user.getAge() > 0) {
            shortInfo.add(PluralHelper.getQuantityString2(getActivity(), R.plurals.ages, this.user.getAge()));
        }

        if (this.user.getStatus() != null) {
            shortInfo.add(this.user.getStatus());
        }

        if (this.user.getCountry() != null) {
            shortInfo.add(this.user.getCountry());
        }

        ((TextView) ButterKnife.findById(getView(), ru.quavinia.android.R.id.short_info))
                .setText(TextUtils.join(", ", shortInfo));

        // The owner always gets a visible map that opens PutOnMapActivity. The distance line reads
        // add_location when both coordinates are 0, and change_location otherwise. For another
        // user, the map opens SearchOnMapActivity only when both coordinates are non-zero.
        // Otherwise the map and the distance are hidden.
        if(isOwnProfile) {
            mapImage.setOnClickListener(v ->
                    PutOnMapActivity.start(this,
                            profile.getLocationName(), profile.getLongitude(), profile.getLatitude(), UserUtil.isMale(profile.getSexState()),
                            REQUEST_ACTIVITY));
            mapImage.setVisibility(View.VISIBLE);

            if (profile.getLongitude() == 0 && profile.getLatitude() == 0) {
                distanceText.setText(R.string.add_location);
            } else {
                distanceText.setText(R.string.change_location);
            }
            distanceText.setVisibility(View.VISIBLE);

        } else {
            if(profile.getLongitude() != 0 && profile.getLatitude() != 0) {
                mapImage.setVisibility(View.VISIBLE);
                mapImage.setOnClickListener((v) -> {
                    SearchOnMapActivity.startSearchOnMap(this, profile, user, REQUEST_ACTIVITY);
                });
            } else {
                mapImage.setVisibility(View.GONE);
                distanceText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the find section's rows: sex state with an optional partner link, acquaintance
     * interests with ages, dating targets, target description, wedding status and money.
     * findSection receives the list even when it is empty, with no empty or hidden handling here.
     */
    private void updateTarget() {
        List<InfoSection.Info> targetInfoList = new ArrayList<>();

        String romance = profile.getSexState();
        if (romance != null) {
            // An empty sex state makes charAt throw, and a null reached inside the block also
            // throws. Both are caught, and only this part is skipped.
            try{
                char romanceFirst = romance.charAt(0);

                String sex = "b".equals(user.getGender())
                        ? I18n.translate(Attributes.boySexState, romance)
                        : I18n.translate(Attributes.girlSexState, romance);
                if (!TextUtils.isEmpty(sex)) {
                    targetInfoList.add(InfoSection.Info.create(R.string.sex_state, sex, true));
                }

                // For sex states starting with 'l', 'm' or 'g', a non-empty partner link becomes a
                // clickable span over the whole text. Tapping it opens that profile.
                if (romanceFirst == 'l' || romanceFirst == 'm' || romanceFirst == 'g') {
                    String link = profile.getPartnerLink();
                    if (!TextUtils.isEmpty(link)) {
                        SpannableString span = new SpannableString(link);
                        ClickableSpan clSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                NavigationUtils.openProfile(getActivity(), link);
                            }
                        };
                        span.setSpan(clSpan, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        targetInfoList.add(InfoSection.Info.create(R.string.partner_link, span, true));
                    }
                }
            } catch (StringIndexOutOfBoundsException | NullPointerException e){

            }
        }

        ArrayList<String> acquaintanceInterests = null;
        if (user != null) {
            acquaintanceInterests = user.getAcquaintanceInterests();
        }
        if (acquaintanceInterests != null && !acquaintanceInterests.isEmpty()) {
            List<String> interestsInfo = I18n.translateList(Attributes.acquaintanceInterests, acquaintanceInterests);
            if (!interestsInfo.isEmpty()) {
                String acquaintanceInfo;
                // With more than one interest, all but the last are joined with ", " and the or
                // string goes before the last, so A, B, C become "A, B" then or, then "C". A
                // single interest is used as is.
                if (interestsInfo.size() > 1) {
                    String lastElement = interestsInfo.get(interestsInfo.size() - 1);
                    String[] firstPart = new String[interestsInfo.size() - 1];
                    for (int i = 0; i < interestsInfo.size() - 1; i++) {
                        firstPart[i] = interestsInfo.get(i);
                    }
                    acquaintanceInfo = TextUtils.join(", ", firstPart) + " " + getString(R.string.or) + " " + lastElement;
                } else {
                    acquaintanceInfo = interestsInfo.get(0);
                }

                // Each comma in the age range is replaced by the or string with a space on each
                // side. The result fills the in_ages string, which is appended after a space.
                String ageRange = user.getAcquaintanceAges();
                acquaintanceInfo = !TextUtils.isEmpty(ageRange)
                        ? acquaintanceInfo + " " + getString(R.string.in_ages, new Object[]{ageRange.replace(",", " " + ProfileFragment.this.getString(R.string.or) + " ")})
                        : acquaintanceInfo;
                targetInfoList.add(InfoSection.Info.create(R.string.acquaintance_interests, acquaintanceInfo, true));
            }
        }

        // Runs when the target list is non-empty or the free text is not blank. The codes are
        // translated and joined with ", ". The free text is appended after ",\n" only when
        // isDatingTargetTextEnabled holds.
        ArrayList<String> datingTarget = profile.getDatingTargets();
        if (datingTarget != null && !datingTarget.isEmpty() ||
                !TextUtils.isEmpty(profile.getDatingTargetText()) &&
                        !TextUtils.isEmpty(profile.getDatingTargetText().trim())) {

            List<String> datingTargetInfo = I18n.translateList(Attributes.target, datingTarget);
            if(datingTargetInfo.size() > 0 || profile.getDatingTargetText() != null) {
                String dating = TextUtils.join(", ", datingTargetInfo);
                String datingEditText = profile.getDatingTargetText();

                if (profile.isDatingTargetTextEnabled() && datingEditText != null) {

                    if (!TextUtils.isEmpty(dating)) {
                        dating += ",\n";
                    }
                    dating += datingEditText;
                }
                targetInfoList.add(InfoSection.Info.create(R.string.dating_target, dating, true));
            }
        }

        String targetDescription = profile.getTargetDescription();
        if (targetDescription != null && !TextUtils.isEmpty(targetDescription) && !TextUtils.isEmpty(targetDescription.trim())) {
            targetInfoList.add(InfoSection.Info.create(R.string.target_description, targetDescription, true));
        }

        String weddingStatus = profile.getWeddingStatus();
        if (weddingStatus != null && !TextUtils.isEmpty(weddingStatus.trim())) {
            // Wedding status and money pick the men's or women's table by gender, so user must be
            // loaded.
            final Attributes type = UserUtil.isMale(user.getGender())
                    ? Attributes.menWeddingStatus
                    : Attributes.womenWeddingStatus;
            targetInfoList.add(InfoSection.Info.create(R.string.wedding_status, I18n.translate(type, weddingStatus), true));
        }

        String moneyValue = profile.getMoney();
        if (moneyValue != null && !TextUtils.isEmpty(moneyValue.trim())) {
            final Attributes type = UserUtil.isMale(user.getGender())
                    ? Attributes.menMoney
                    : Attributes.womenMoney;
            targetInfoList.add(InfoSection.Info.create(R.string.profile_money, I18n.translate(type, moneyValue), true));
        }

        findSection.setItems(targetInfoList);
    }

    /**
     * Copies the profile's contests into preferences and the header button. With none, the button
     * is hidden and the stored contest is cleared. With exactly one, its name and url are stored.
     * The path is stored too when the url has a single path segment: /x stores x, while /x/y
     * leaves the stored path unchanged. With two or more, nothing changes.
     */
    private void updateContest() {
        if (profile.getContests() == null || profile.getContests().size() == 0) {
            competitionButton.setVisibility(View.GONE);
            appPreferences.clearContest();
            return;
        }

        if (profile.getContests().size() == 1) {
            Contest contest = (Contest) profile.getContests().get(0);
            appPreferences.setContestName(contest.name);
            appPreferences.setContestUrl(contest.url);

            List<String> pathSegments = Uri.parse(contest.url).getPathSegments();
            if (pathSegments.size() == 1) {
                appPreferences.setContestPath(pathSegments.get(0));
            }

            if (!TextUtils.isEmpty(appPreferences.getContestName())) {
                competitionButton.setVisibility(View.VISIBLE);
                competitionButton.setText(appPreferences.getContestName());
                competitionButton.setOnClickListener(v -> CompetitionActivity.start(getActivity(),
                        appPreferences.getContestName(), appPreferences.getContestPath()));
                VectorDrawableCompat icon = VectorDrawableCompat.create(competitionButton.getResources(),
                        R.drawable.ic_menu_competition, competitionButton.getContext().getTheme());
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(competitionButton, icon, null, null, null);
            }
        }
    }

    // Ordinary photos go first, then hidden ones, then blocked ones.
    private void sortPhotos() {
        Photo[] visiblePhotos = isOwnProfile ? this.photos : PhotosUtils.filterAvatarPhotos(this.photos);

        List<Photo> regularPhotos = new ArrayList<>();
        List<Photo> hiddenPhotos = new ArrayList<>();
        List<Photo> blockedPhotos = new ArrayList<>();

        // A photo that is both hidden and blocked goes to the blocked group. A photo already in
        // its group, compared with equals, is skipped. On another user's profile, unapproved
        // ordinary photos are dropped while hidden and blocked ones stay. For example, hidden A,
        // approved B, blocked C and unapproved D become B, A, C.
        for (Photo photo : visiblePhotos) {
            if (!photo.isHidden() && !photo.isBlocked() && !regularPhotos.contains(photo)) {
                if (isOwnProfile || photo.isApproved()) {
                    regularPhotos.add(photo);
                }
            } else if (photo.isHidden() && !photo.isBlocked() && !hiddenPhotos.contains(photo)) {
                hiddenPhotos.add(photo);
            } else if (photo.isBlocked() && !blockedPhotos.contains(photo)) {
                blockedPhotos.add(photo);
            }
        }

        regularPhotos.addAll(hiddenPhotos);
        regularPhotos.addAll(blockedPhotos);

        // The sorted order replaces photos and goes straight to the strip.
        this.photos = regularPhotos.toArray(new Photo[regularPhotos.size()]);
        updatePhotos(this.photos);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached again on every resume because onPause removes it.
        appBarLayout.addOnOffsetChangedListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Both orientations trigger a reload, so every orientation change fetches the whole
        // profile again.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requestAllData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_profile, container, false);
        // inject fills the nine annotated view fields. The remaining views are looked up by id
        // below.
        ButterKnife.inject(this, layout);

        recyclerView = (RecyclerView) layout.findViewById(ru.quavinia.android.R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) layout.findViewById(ru.quavinia.android.R.id.refresh_view);
        this.birthdayView = (View) layout.findViewById(ru.quavinia.android.R.id.birthday);
        onlineIndicator = (ImageView) layout.findViewById(ru.quavinia.android.R.id.online_indicator);
        competitionButton = (Button) layout.findViewById(ru.quavinia.android.R.id.competition);

        // The tap goes to openMainPhoto, which does nothing until user has loaded.
        placeholderImage.setOnClickListener(v -> openMainPhoto());

        return layout;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from a screen started with REQUEST_ACTIVITY reloads, whatever the result
        // code. REQUEST_BUY_VIP reloads only on RESULT_OK. Other codes, and non-OK results, fall
        // through to super.
        if (requestCode == REQUEST_ACTIVITY) {
            requestAllData();
            return;
        }

        if(resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_BUY_VIP) {
                requestAllData();
                return;
            } else if (requestCode == ACTION_EDIT_SAVED) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Code 1 matches the permission request made from the profile response. An empty
                // result array counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    updateLocation(profile);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // The offset is 0 only when the app bar is fully expanded. Any collapse disables
        // pull-to-refresh.
        refreshLayout.setEnabled(i == 0);
    }

    /**
     * Makes this fragment's toolbar the activity's action bar, with an up button and no title.
     * initToolbar calls it when the user response arrives, and onOptionsItemSelected handles the
     * up click.
     */
    public void setupToolbar(AppCompatActivity activity) {
        activity.setSupportActionBar(this.toolbar);
        ActionBar supportActionBar = activity.getSupportActionBar();

        supportActionBar.setHomeButtonEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayShowTitleEnabled(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Until the user response arrives, the menu keeps the visibility it was inflated with.
        if (user == null) {
            return;
        }
        menu.findItem(ru.quavinia.android.R.id.menu_favorite).setVisible(!isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.menu_block).setVisible(!isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.menu_abuse).setVisible(!isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.menu_when_return).setVisible(!isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.settings).setVisible(isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.support).setVisible(isOwnProfile);
        menu.findItem(ru.quavinia.android.R.id.logout).setVisible(isOwnProfile);

        if (!isOwnProfile) {
            UserCommon userCommon;
            boolean isActive = false;
            boolean isHideLastSeen = false;

            if (user instanceof UserCommon) {
                userCommon = (UserCommon) user;
                isActive = userCommon.isActive();
                isHideLastSeen = userCommon.getDevice().trim().length() <= 0;
            }

            String userLogin = user.getLogin();
            // The admin and news logins, compared without case, cannot be blocked from this menu.
            boolean isGroup = userLogin.equalsIgnoreCase("admin") ||
                    userLogin.equalsIgnoreCase("news");

            boolean isSubscribe = user.isSubscribed();

            menu.findItem(ru.quavinia.android.R.id.menu_favorite)
                    .setTitle(user.isFavorite() ? R.string.delete_from_favorites : R.string.add_to_favorites);

            menu.findItem(ru.quavinia.android.R.id.menu_block)
                    .setVisible(!isGroup)
                    .setTitle(user.isBlocked() ? R.string.unblock : R.string.block);

            // The when-return item shows only when the user is neither active nor hiding
            // last-seen. Its title reflects the current subscription state.
            menu.findItem(ru.quavinia.android.R.id.menu_when_return)
                    .setVisible(isHideLastSeen || isActive ? false : true)
                    .setTitle(isSubscribe ? R.string.stop_when_return : R.string.when_return);

        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.user, menu);
    }

    /**
     * Sections capture isOwnProfile when they are built, so onCreate(Bundle) must have set it first. They
     * are added in display order. The grid has 2 columns, and full-span items take both.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        sectionAdapter = new SectionedRecyclerAdapter();

        GridLayoutManager layoutManager = new GridLayoutManager(view.getContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Full-span positions take both columns. Every other position takes one column, so
                // two fit in a row.
                return sectionAdapter.isFullSpan(position) ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new GridSpacesItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin),
                1, 2, true, false, false));

        // Each gift entry point starts SendGiftActivity with REQUEST_ACTIVITY, so coming back
        // reloads the profile. The entry points are the birthday section, the empty gift section,
        // the birthday dialog and the action bar. The avatar url goes along only when
        // hasVisibleAvatar holds, and the user's gender is read directly, so these clicks need a
        // loaded user.
        birthdaySection = new BirthdaySection(v -> SendGiftActivity.startForResult(ProfileFragment.this,
                login, PhotosUtils.hasVisibleAvatar(user) ? user.getAvatarUrl(getActivity()) : null,
                ProfileFragment.this.user.getGender(),
                REQUEST_ACTIVITY));
        sectionAdapter.addSection(birthdaySection);

        giftSection = new GiftSection(isOwnProfile, new GiftSection.GiftOnClickListener() {
            @Override
            public void onEmptyClick() {
                SendGiftActivity.startForResult(ProfileFragment.this,
                        login, PhotosUtils.hasVisibleAvatar(user) ? user.getAvatarUrl(getActivity()) : null,
                        ProfileFragment.this.user.getGender(),
                        REQUEST_ACTIVITY);
            }

            @Override
            public void onGiftClick(Gift gift) {
                ProfileFragment.this.showGiftDialog(gift);
            }
        });
        sectionAdapter.addSection(giftSection);

        // The status and about-me sections call editStatus and editAboutMe, which edit in dialogs
        // instead of opening new screens.
        statusSection = new NoteSection(R.string.status,
                isOwnProfile, () -> editStatus());
        sectionAdapter.addSection(statusSection);

        aboutMeSection = new NoteSection(R.string.about_me,
                isOwnProfile, () -> editAboutMe());
        sectionAdapter.addSection(aboutMeSection);

        contactSection = new ContactSection(isOwnProfile,
                () -> ProfileContactsEditActivity.start(ProfileFragment.this,
                        ProfileFragment.this.login,
                        ProfileFragment.this.profileContacts,
                        REQUEST_ACTIVITY));
        sectionAdapter.addSection(contactSection);

        // The info sections, the contacts section and the interests section open their edit
        // screens with REQUEST_ACTIVITY, so saving there reloads the profile.
        findSection = new InfoSection(R.string.i_find, isOwnProfile, new ArrayList<>(),
                () -> ProfileInfoEditActivity.start(ProfileFragment.this, profile, user, REQUEST_ACTIVITY));
        sectionAdapter.addSection(findSection);

        interestSection = new InterestSection(isOwnProfile, new InterestSection.InterestSectionOnClick() {
            @Override
            public void onEditClick() {
                ProfileInterestsEditActivity.start(ProfileFragment.this,
                        ProfileFragment.this.profileInterests, ProfileFragment.this.login,
                        REQUEST_ACTIVITY);
            }

            @Override
            public void onInterestClick(String interest) {
                // On another user's profile, tapping an interest offers to add it to the signed-in
                // user's own list. On the own profile the tap does nothing.
                if (!ProfileFragment.this.isOwnProfile) {
                    ProfileFragment.this.addInterest(interest);
                }
            }
        });
        sectionAdapter.addSection(interestSection);

        typeSection = new InfoSection(R.string.type, R.string.type_empty,
                isOwnProfile,
                new ArrayList<>(),
                () -> ProfileTypeEditActivity.start(ProfileFragment.this, profile, user, REQUEST_ACTIVITY));
        sectionAdapter.addSection(typeSection);

        propertySection = new InfoSection(R.string.property, R.string.own_empty, isOwnProfile, new ArrayList<>(),
                () -> ProfilePropertyEditActivity.start(ProfileFragment.this, profile, login, REQUEST_ACTIVITY));
        sectionAdapter.addSection(propertySection);

        sexPreferencesSection = new InfoSection(R.string.sexual_preferences,
                R.string.sexual_preferences_empty, isOwnProfile, new ArrayList<>(),
                () -> SexSettingsActivity.start(ProfileFragment.this, login, profile, user, REQUEST_ACTIVITY));
        sectionAdapter.addSection(sexPreferencesSection);

        recyclerView.setAdapter(sectionAdapter);

        // The birthday dialog is built from the loaded user at tap time. Its send action starts
        // the gift screen.
        birthdayView.setOnClickListener(v -> BirthdayFragment.newInstance(
                user.getName(), UserUtil.isMale(user.getGender()), user.getBirthday(), user.getAge())
                .setSendListener(view1 -> {
                    SendGiftActivity.startForResult(ProfileFragment.this,
                            login, PhotosUtils.hasVisibleAvatar(user) ? user.getAvatarUrl(getActivity()) : null,
                            ProfileFragment.this.user.getGender(),
                            REQUEST_ACTIVITY);
                })
                .show(getFragmentManager(), "ProfileFragment"));

        // Coming back from CreateNewPhotoActivity reloads the profile through REQUEST_ACTIVITY.
        emptyPhotoView.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), CreateNewPhotoActivity.class), REQUEST_ACTIVITY));

        photoList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        photosAdapter = new ProfilePhotosAdapter(photo -> openPhoto(photo));
        photoList.setAdapter(photosAdapter);
        photoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Dragging the photo strip disables pull-to-refresh, and the idle state turns it
                // back on. Settling leaves it as it is.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        refreshLayout.setEnabled(true);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        refreshLayout.setEnabled(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // do nothing
                        break;
                }
            }
        });
        // Snaps the strip to one photo per page, and the indicator tracks those pages.
        new PagerSnapHelper().attachToRecyclerView(photoList);

        photoIndicator = (RecyclerViewIndicator) view.findViewById(ru.quavinia.android.R.id.circleIndicator);
        photoIndicator.setRecyclerView(photoList);
    }

    /**
     * The argument is the current subscription state, and the request sends its negation. The
     * local flag flips and RESULT_OK is set only on success, and only if getActivity() is still non-null.
     */
    public void setSubscribed(boolean subscribed) {
        Request request = new Request(292);
        request.put("login", user.getLogin());
        request.put("subscribe", !subscribed);

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                Activity activity = getActivity();
                if (activity != null) {
                    if (!subscribed) {
                        user.setSubscribed(true);
                        ToastHelper.showInfoToast(activity, ProfileFragment.this.getString(R.string.when_return_subscribe_on));
                    } else {
                        user.setSubscribed(false);
                        ToastHelper.showInfoToast(activity, ProfileFragment.this.getString(R.string.when_return_subscribe_off));
                    }

                    activity.setResult(Activity.RESULT_OK);
                }
            }

            @Override
            public void onRequestCustomError(Request request, Bundle resultData) {
                // The error_message extra is shown as a toast, and the subscription flag keeps its
                // old value.
                super.onRequestCustomError(request, resultData);
                final String errorMessage = resultData.getString("error_message");
                ToastHelper.showErrorToast(getActivity(), errorMessage);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Inside a NavigationActivity, up navigates within it. Any other host activity is
                // finished.
                if (getActivity() instanceof NavigationActivity) {
                    navigateUp();
                    return true;
                }
                getActivity().finish();
                return true;

            case ru.quavinia.android.R.id.menu_abuse:
                startActivity(new Intent(getActivity(), AbuseUserActivity.class)
                        .putExtra("login", user.getLogin()));
                return true;
            case ru.quavinia.android.R.id.menu_favorite:
                toggleFavorite();

                // Logged right after the request is sent and before its response, so
                // user.isFavorite() still holds the old state. A user who is currently a favorite
                // therefore logs a removal.
                AnalyticsUtils.logEvent(user.isFavorite() ? "user_remove_from_favorites" : "user_add_to_favorites", new Param[]{profileParam});

                getActivity().invalidateOptionsMenu();
                return true;
            case ru.quavinia.android.R.id.menu_block:
                toggleBlock();

                // Same timing as the favorite event: a currently blocked user logs a removal from
                // the blocked list.
                AnalyticsUtils.logEvent(user.isBlocked() ? "user_remove_from_blocked" : "user_add_to_blocked", new Param[]{profileParam});

                getActivity().invalidateOptionsMenu();
                return true;
            case ru.quavinia.android.R.id.logout:
                LogoutHelper.logout(this, "ProfileFragment", profileParam);
                return true;
            case ru.quavinia.android.R.id.profile_link:
                ClipboardManager clipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies a profile link, built from a fixed base plus the shown login, to the
                // clipboard as plain text.
                ClipData clip = ClipData.newPlainText("", "https://dating.example/" + login);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getContext(), R.string.profile_link_copied, Toast.LENGTH_LONG).show();
                return true;
            case ru.quavinia.android.R.id.support:
                FeedbackCategoriesActivity.start(getContext());
                return true;
            case ru.quavinia.android.R.id.settings:
                SettingsActivity.launchFrom(this);
                return true;
            case ru.quavinia.android.R.id.menu_when_return:
                setSubscribed(user.isSubscribed());
                getActivity().invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = AppPreferences.getInstance();
        String myLogin = appPreferences.getLogin();

        // Without arguments, the profile shown is the signed-in user's own. With arguments but no
        // login key, login stays null and isOwnProfile is false. The comparison ignores case, so
        // "AB" and "ab" are the same profile. An empty signed-in login always means another user's
        // profile.
        if (this.getArguments() != null) {
            if (getArguments().containsKey("login")) {
                login = getArguments().getString("login");
            }
            if (getArguments().containsKey("source")) {
                sourceName = getArguments().getString("source");
            }

        } else {
            login = myLogin;
        }

        isOwnProfile = !TextUtils.isEmpty(myLogin) ? myLogin.equalsIgnoreCase(login) : false;
    }

    /**
     * Controls only the birthday badge and the birthday section. For another user, the birthday
     * text derived from user decides both and fills the section. On the own profile both are
     * hidden.
     */
    public void updateIncognito(View view) {
        boolean hasBirthday = false;
        if (!isOwnProfile) {
            String birthdayText = UserUtil.getBirthdayText(view.getContext(), this.user.getBirthday());
            hasBirthday = !TextUtils.isEmpty(birthdayText);
            birthdaySection.setBirthdayText(birthdayText);
            sectionAdapter.notifyDataSetChanged();
        }

        this.birthdayView.setVisibility(hasBirthday ? View.VISIBLE : View.GONE);

        birthdaySection.setVisible(hasBirthday);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulls the view fields bound by inject, as onDestroyView also does.
        ButterKnife.reset(this);
    }

    public void setupViews(View view) {
        setupActions(view);
    }

    /**
     * Only another user's profile gets the action bar with write, gift and VIP buttons.
     */
    private void setupActions(View view) {
        if (!isOwnProfile) {
            setupAlienMenu(view);
        }
    }

    private void setupAlienMenu(View view) {
        ViewStub stub = (ViewStub) ButterKnife.findById(view, ru.quavinia.android.R.id.alien_actions_stub);
        // The inflate listener is set before inflate() runs, so the buttons are wired as soon as
        // the stub turns into its layout.
        stub.setOnInflateListener((inflatedStub, inflated) -> {
            ButterKnife.findById(inflated, ru.quavinia.android.R.id.alien_action_write)
                    .setOnClickListener(v -> AppViewsHelper.safeClick(() -> {
                        if (user != null) {
                            FragmentActivity activity = getActivity();
                            Crashlytics.log(Log.DEBUG, "ProfileFragment",
                                    "click alien_action_write " + String.valueOf(activity != null));
                            NavigationUtils.openChat(activity, user.getLogin(), REQUEST_ACTIVITY);
                        }
                    }));
            ButterKnife.findById(inflated, ru.quavinia.android.R.id.alien_action_gift)
                    .setOnClickListener(v -> AppViewsHelper.safeClick(() -> {
                        if (user != null) {
                            FragmentActivity activity = getActivity();
                            Crashlytics.log(Log.DEBUG, "ProfileFragment",
                                    "click alien_action_gift " + String.valueOf(activity != null));
                            SendGiftActivity.startForResult(this, login,
                                    PhotosUtils.hasVisibleAvatar(user) ? user.getAvatarUrl(getActivity()) : null,
                                    user.getGender(), REQUEST_ACTIVITY);
                        }
                    }));
            ButterKnife.findById(inflated, ru.quavinia.android.R.id.alien_action_vip)
                    .setOnClickListener(v -> AppViewsHelper.safeClick(() -> {
                        Crashlytics.log(Log.DEBUG, "ProfileFragment",
                                "click alien_action_vip " + String.valueOf(user != null));
                        if (user != null) {
                            // The purchase screen gets the shown login and name, and
                            // REQUEST_ACTIVITY makes a return reload the profile.
                            BuyVipActivityWithHistory.startForResult(this, login, isOwnProfile, user.getName(), REQUEST_ACTIVITY);
                        }
                    }));
        });
        stub.inflate();
    }

    /**
     * Replaces all five request fields before loading, so the listener matches responses against
     * this batch's objects. The user request carries the my flag. Only the profile request may
     * carry the source.
     */
    private void requestAllData() {
        profileRequest = new Request(210);
        profileRequest.put("login", ProfileFragment.this.login);
        if (!TextUtils.isEmpty(sourceName)) {
            profileRequest.put("source", sourceName);
        }

        contactsRequest = new Request(211);
        contactsRequest.put("login", ProfileFragment.this.login);

        interestsRequest = new Request(212);
        interestsRequest.put("login", ProfileFragment.this.login);

        userRequest = new Request(209);
        userRequest.put("login", ProfileFragment.this.login);
        userRequest.put("my", isOwnProfile);

        albumsRequest = new Request(213);
        albumsRequest.put("login", ProfileFragment.this.login);

        loadProfileData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The location client has to exist before any profile response can call updateLocation,
        // and the first load starts later in this method.
        locationClient = LocationServices.getFusedLocationProviderClient(getActivity());

        final View view = getView();

        // With no signed-in login, the state is logged and the screen closes before anything
        // loads.
        if(TextUtils.isEmpty(appPreferences.getLogin())) {
            Crashlytics.logException(new Throwable("Unauthorized state"));
            getActivity().finish();
            return;
        }

        Intent intent = getActivity().getIntent();
        // A confirm extra shows a dialog whose positive button starts
        // UpPositionActivityWithHistory. Otherwise a linkPath extra is sent with a fixed domain to
        // resolve a url, and a url that comes back opens in the browser. A parse failure is
        // ignored.
        if (intent.hasExtra("confirm")) {
            String confirm = intent.getStringExtra("confirm");

            ConfirmDialog.newInstance2()
                    .setMessage(confirm)
                    .setPositiveButton(R.string.raise, v -> {
                        startActivityForResult(new Intent(getActivity(), UpPositionActivityWithHistory.class), REQUEST_ACTIVITY);
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .show(getFragmentManager(), "ProfileFragment");
        } else if (intent.hasExtra("linkPath")) {
            Request request = new Request(650);
            request.put("url_path", intent.getStringExtra("linkPath"));
            request.put("domain", "dating.example");
            MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                @Override
                public void onRequestFinished(Request request, Bundle resultData) {
                    super.onRequestFinished(request, resultData);
                    if (getActivity() == null) return;
                    String url = resultData.getString("url");
                    try {
                        Uri uri = Uri.parse(url);
                        NavigationUtils.openInBrowser(getActivity(), uri);
                    } catch (Exception ignored) {}
                }
            });
        }

        // The refresh control and the action bar are wired before the first load starts.
        // onPrepareOptionsMenu keeps the inflated defaults until user arrives.
        setupRefresh(view);
        setupViews(view);
        requestAllData();
        setHasOptionsMenu(true);
    }

    private void setupRefresh(View view) {
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipe_refresh_colors));
        // After 250 ms the spinner is shown and the reload starts. The spinner stops when
        // ProfileRequestListener finishes the batch.
        refreshLayout.setOnRefreshListener(() -> {
            new Handler().postDelayed(() -> {
                refreshLayout.setRefreshing(true);
                requestAllData();
            }, 250);
        });
    }

    /**
     * Does nothing while the fragment is not attached. Otherwise it shows the spinner and sends
     * the five requests as one batch with a new ProfileRequestListener. The counters are set to 5
     * and 0 before executeAll so every response is counted against this batch, and an exception
     * from executeAll is only logged.
     */
    private void loadProfileData() {
        if (isAdded()) {
            showLoading();

            List<Request> requests = new LinkedList<Request>() {
                {
                    add(userRequest);
                    add(profileRequest);
                    add(contactsRequest);
                    add(interestsRequest);
                    add(albumsRequest);
                }
            };

            expectedResponses = requests.size();
            receivedResponses = 0;

            try {
                MyLoveRequestManager.getInstance(getActivity()).executeAll(requests, new ProfileRequestListener(getActivity()));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public void initToolbar() {
        if (getActivity() instanceof AppCompatActivity) {
            setupToolbar((AppCompatActivity) getActivity());
        }
    }

    /**
     * Opens the viewer at index 0 with the photo array, filtered to avatar photos for another
     * user, together with the hidden-photo message. Does nothing before user loads.
     */
    private void openMainPhoto() {
        if (user == null) {
            return;
        }

        Photo[] photos = isOwnProfile ? this.photos : PhotosUtils.filterAvatarPhotos(this.photos);

        PhotoViewerActivity.launchPhotoViewerWithPhotos(
                this,
                0,
                isOwnProfile,
                user.getLogin(),
                this.user.getName(),
                user.getAge(),
                photos,
                hiddenPhotoMessage,
                REQUEST_ACTIVITY,
                false
        );
    }

    private void openPhoto(Photo photo) {
        if (user == null) {
            return;
        }

        // The index comes from the strip's own list, which updatePhotos filled from photos.
        // indexOf gives -1 for a photo that is not in it.
        List<Photo> photos = photosAdapter.getPhotos();
        if (photos == null) {
            return;
        }

        int index = photos.indexOf(photo);
        Photo[] visiblePhotos = isOwnProfile ? this.photos : PhotosUtils.filterAvatarPhotos(this.photos);

        PhotoViewerActivity.launchPhotoViewerWithPhotos(
                this,
                index,
                isOwnProfile,
                user.getLogin(),
                this.user.getName(),
                user.getAge(),
                visiblePhotos,
                hiddenPhotoMessage,
                REQUEST_ACTIVITY,
                false
        );
    }

    /**
     * Adding a blocked user as a favorite first unblocks them through toggleBlock. That inner call
     * takes the unblock branch, which makes no further call, so the two never loop. On success the
     * favorite flag flips and blocked is cleared. The toast wording follows gender, and RESULT_OK
     * is set only when the favorite is removed.
     */
    public void toggleFavorite() {
        Request request;
        if (this.user.isFavorite()) {
            request = new Request(257);
        } else {
            request = new Request(256);
            if (this.user.isBlocked()) {
                toggleBlock();
            }
        }

        request.put("login", this.user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (ProfileFragment.this.user != null) {

                    ProfileFragment.this.user.setFavorite(!ProfileFragment.this.user.isFavorite());
                    ProfileFragment.this.user.setBlocked(false);

                    boolean isBoy = UserUtil.isMale(ProfileFragment.this.user.getGender());

                    final Activity activity = ProfileFragment.this.getActivity();
                    if (activity != null) {
                        if (ProfileFragment.this.user.isFavorite()) {
                            ToastHelper.showInfoToast(activity, isBoy ? ProfileFragment.this.getString(R.string.add_to_favorites_b,
                                    new Object[]{user.getName()}) : ProfileFragment.this.getString(R.string.add_to_favorites_g,
                                    new Object[]{user.getName()}));
                        } else {
                            ToastHelper.showInfoToast(activity, isBoy ? ProfileFragment.this.getString(R.string.delete_from_favorites_b,
                                    new Object[]{user.getName()}) : ProfileFragment.this.getString(R.string.delete_from_favorites_g,
                                    new Object[]{user.getName()}));

                            activity.setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
    }

    /**
     * Blocking a favorite first removes the favorite through toggleFavorite, whose removal branch
     * calls nothing further. On success the blocked flag flips and the favorite flag clears. A
     * broadcast then carries the new blocked state and the login. RESULT_OK is set only when the
     * user is unblocked.
     */
    public void toggleBlock() {
        Request request;
        if (this.user.isBlocked()) {
            request = new Request(259);
        } else {
            request = new Request(258);
            if (this.user.isFavorite()) {
                toggleFavorite();
            }
        }

        request.put("login", this.user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                if (ProfileFragment.this.user != null) {

                    ProfileFragment.this.user.setBlocked(!ProfileFragment.this.user.isBlocked());
                    ProfileFragment.this.user.setFavorite(false);

                    boolean isBoy = UserUtil.isMale(ProfileFragment.this.user.getGender());

                    final Activity activity = ProfileFragment.this.getActivity();
                    if (activity != null) {
                        activity.sendBroadcast(new Intent("ru.quavinia.android.fragments.MessagesChatFragment.BLOCK_CONTACT_ACTION")
                                .putExtra("isBlocked", user.isBlocked())
                                .putExtra("userLogin", ProfileFragment.this.user.getLogin()));

                        if (ProfileFragment.this.user.isBlocked()) {
                            ToastHelper.showInfoToast(activity, isBoy ? ProfileFragment.this.getString(R.string.add_to_block_b,
                                    new Object[]{ProfileFragment.this.user.getName()}) : ProfileFragment.this.getString(R.string.add_to_block_g,
                                    new Object[]{ProfileFragment.this.user.getName()}));
                        } else {
                            ToastHelper.showInfoToast(activity, isBoy ? ProfileFragment.this.getString(R.string.delete_from_block_b,
                                    new Object[]{ProfileFragment.this.user.getName()}) : ProfileFragment.this.getString(R.string.delete_from_block_g,
                                    new Object[]{ProfileFragment.this.user.getName()}));

                            activity.setResult(Activity.RESULT_OK);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.reset(this);
    }

    /**
     * After confirmation, fetches the signed-in user's interests, appends the tapped one and saves
     * the list joined with "___". For example, existing X and Y plus the new Z are sent as
     * "X___Y___Z".
     */
    private void addInterest(String interest) {
        ConfirmDialog.newInstance2()
                .setMessage(getString(R.string.add_alien_interest, new Object[]{interest}))
                .setPositiveButton(R.string.add, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final List<String> interests = new ArrayList<>();
                        Request request = new Request(212);
                        request.put("login", appPreferences.getLogin());
                        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
                            @Override
                            public void onRequestFinished(Request request, Bundle resultData) {
                                super.onRequestFinished(request, resultData);
                                ProfileInterest[] allInterests = (ProfileInterest[]) resultData.getParcelableArray("profile_interset_parcelable");
                                int i;

                                if (allInterests.length > 0) {
                                    for (i = 0; i < allInterests.length; ++i) {
                                        String name = allInterests[i].getName();
                                        interests.add(name);
                                    }
                                }
                                // The new interest always goes last, after every name already
                                // returned for the signed-in user.
                                interests.add(interest);
                                final Request saveRequest = new Request(220);
                                saveRequest.put("interests", TextUtils.join("___", interests));
                                saveRequest.put("login", appPreferences.getLogin());
                                MyLoveRequestManager.getInstance(getActivity()).execute(saveRequest, new DefaultRequestListener(getActivity()) {
                                    @Override
                                    public void onRequestFinished(Request request, Bundle resultData) {
                                        super.onRequestFinished(request, resultData);
                                        ToastHelper.showSaveSettingsToast(this.context);
                                    }
                                });

                                // The analytics event is logged once the save request has been
                                // sent, without waiting for it to succeed.
                                AnalyticsUtils.logEvent("interest_add", profileParam);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show(getFragmentManager(), "add_interest");
    }
}
