/*
 * Shows, in a bottom sheet, the users who liked one photo, loading them page by page with request
 * type 235 and appending each page to a RecyclerView. setupDialog builds the view and wires the
 * list, the scroll paging and the sheet callback. onStart issues a load, and
 * GetWhoLikedRequestListener hides the progress view, then appends the page or shows the empty
 * text. lastTimestamp is the paging cursor: the scroll listener sets it from the last loaded
 * user's note and passes it on as last_tms.
 */
package ru.quavinia.android.ui.photo.like;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.R;
import ru.quavinia.android.object.LikedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.UserUtil;

public class PhotoWhoLikedFragment extends BottomSheetDialogFragment {

    private long photoId;
    private String login;
    /**
     * Null until the scroll listener copies the last user's note into it.
     */
    private String lastTimestamp = null;

    private View progressView;
    private RecyclerView usersList;
    private TextView emptyView;

    private LinearLayoutManager layoutManager;

    private UsersAdapter<LikedUser> usersAdapter;

    private BottomSheetBehavior<View> bottomSheetBehavior;

    public static PhotoWhoLikedFragment newInstance(String login, long id) {
        Bundle args = new Bundle();

        args.putString("login", login);
        args.putLong("id", id);

        PhotoWhoLikedFragment fragment = new PhotoWhoLikedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * True when no rows are laid out or the first row is fully visible, meaning the list sits at
     * its top; the sheet callback uses it to decide whether a drag may move the sheet.
     */
    private boolean isListEmpty() {
        return usersList.getChildCount() == 0 || layoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    private void setupToolbar(View area) {
        Toolbar toolbar = (Toolbar) area.findViewById(R.id.toolbar);
        TextView titleTextView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        titleTextView.setText(ru.open24.android.R.string.liked_photo);
        ViewCompat.setPaddingRelative(titleTextView, 0, 0, area.getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_72dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(ru.open24.android.R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        // Lets the home item reach onOptionsItemSelected, where it dismisses.
        setHasOptionsMenu(true);
    }

    private void loadUsers(String lastTms) {
        Request request = new Request(235);
        request.put("login", login);
        request.put("photo_id", photoId);
        // A null or empty cursor omits last_tms, so the request starts from the first page.
        if (!TextUtils.isEmpty(lastTms)) {
            request.put("last_tms", lastTms);
        }
        MyLoveRequestManager.getInstance(getActivity()).sendRequest(request, new GetWhoLikedRequestListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is built in setupDialog and set directly on the dialog.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // Swiping the sheet away closes the fragment. A drag that starts while the
                    // list is scrolled away from its top puts the sheet back into the expanded
                    // state.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }

                    if (newState == BottomSheetBehavior.STATE_DRAGGING && !isListEmpty()) {
                        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }

            };

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View areaDialog = View.inflate(getContext(), ru.open24.android.R.layout.fragment_photo_who_liked, null);

        setupToolbar(areaDialog);

        login = getArguments().getString("login");
        photoId = getArguments().getLong("id");

        progressView = areaDialog.findViewById(R.id.progress);
        usersList = (RecyclerView) areaDialog.findViewById(R.id.users_list);
        emptyView = (TextView) areaDialog.findViewById(R.id.likes_empty);

        usersAdapter = new UsersAdapter<>(new ArrayList<>(), user -> {
            // A user whose interest tags fail UserUtil.isNotDeletedOrBanned gets a status toast
            // instead of opening the profile.
            if (UserUtil.isNotDeletedOrBanned(user.getInterestTags())) {
                NavigationUtils.openProfileWithSource(getContext(), user.getName(),
                    NavigationSource.whosLike);
            } else {
                UserUtil.showUserStatusToast(getContext(), user.getInterestTags());
            }
        });
        usersList.setAdapter(usersAdapter);

        layoutManager = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(layoutManager);
        usersList.addItemDecoration(new PaddingDividerItemDecorator(getContext(), 1));

        usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the visible window comes within 10 items of the end. By the
                // names as they stand, firstVisibleItemPosition holds the child count and
                // lastVisibleItemPosition the first visible position: with 30 items, 8 children
                // and first visible 12, 8 + 12 = 20 is not below 30 - 10 = 20, so a load starts.
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItemPosition = layoutManager.getChildCount();
                int lastVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

                if (firstVisibleItemPosition + lastVisibleItemPosition < totalItemCount - 10 || lastVisibleItemPosition < 0) {
                    return;
                }

                if (usersList.getChildCount() > 0) {
                    LikedUser user = usersAdapter.getItem(usersAdapter.getItemCount() - 1);
                    // If the last item's note equals the cursor already sent, that page was
                    // already requested and nothing is sent again on later scroll events.
                    if (TextUtils.equals(user.getNote(), lastTimestamp)) {
                        return;
                    }
                    lastTimestamp = user.getNote();
                    loadUsers(lastTimestamp);
                } else {
                    // With no rows laid out yet, the first page is requested.
                    loadUsers(null);
                }
            }
        });

        dialog.setContentView(areaDialog);

        // areaDialog only gets a parent after setContentView places it in the dialog's sheet
        // container, so the behavior lookup has to follow that call.
        ViewGroup contentView = (ViewGroup) areaDialog.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(contentView);

        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                dismiss();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    class GetWhoLikedRequestListener extends DefaultRequestListener {

        GetWhoLikedRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle data) {
            super.onRequestFinished(request, data);

            // Returns before touching views when isAdded() is false.
            if (!isAdded()) return;

            // The progress view hides after any reply. An empty page shows the empty text only
            // while no rows are on screen, so an empty later page leaves the list as it is.
            progressView.setVisibility(View.GONE);

            ArrayList<LikedUser> users = data.getParcelableArrayList("users");
            if (users.size() > 0) {
                if (getActivity() == null) return;
                usersAdapter.addItems(users);
                usersAdapter.notifyDataSetChanged();
            } else if (usersList.getChildCount() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Continues from lastTimestamp, or requests the first page while it is still null, each
        // time onStart() runs.
        loadUsers(lastTimestamp);
    }
}
