/*
 * Shows the user's notifications in a paged RecyclerView and routes taps on them to a profile, the
 * photo viewer or a gift dialog. onCreateView binds the views and builds the adapter. onStart and
 * scrolling near the list's end both call loadMoreNotifications, which sends one request at a time
 * and passes the last received id as a cursor. LoadNotificationsRequestListener appends each page,
 * stores the next cursor and clears isLoading, while isEnd stops paging once a page comes back
 * empty or missing. Photos opened from here use request code 1, so a delete reported back in
 * onActivityResult drops the notifications about that photo.
 */
package ru.quavinia.android.ui.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Date;

import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.notification.BaseNotification;
import ru.quavinia.android.object.notification.PhotoCommentNotification;
import ru.quavinia.android.object.notification.PhotoRateNotification;
import ru.quavinia.android.object.notification.SurpriseNotification;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.gift.GiftDialogFragment;
import ru.quavinia.android.ui.photo.PhotoViewerActivity;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.quavinia.android.utils.NavigationUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class NotificationsFragment extends NavigationFragment {

    private View emptyView;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    private NotificationsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SectionItemDecorator sectionDecorator;

    private String userLogin;
    /**
     * Set while a page request is in flight, so only one request runs at a time; either listener
     * callback clears it.
     */
    private boolean isLoading = false;
    /**
     * Once true, loadMoreNotifications sends nothing more for the life of this fragment instance.
     */
    private boolean isEnd = false;
    /**
     * Paging cursor taken from the "id" key of each response; it is null before the first
     * response, so the first request carries no cursor.
     */
    private Long lastNotificationId;

    /**
     * Appends a page to the adapter, then refreshes the empty view and logs the new item count to
     * Crashlytics.
     */
    private void updateAdapter(ArrayList<BaseNotification> notifications) {
        adapter.addNotifications(notifications);
        updateEmptyState();
        Crashlytics.log(Log.DEBUG, "NotificationsFragment", "updateAdapter: count items " + adapter.getItemCount());
    }

    /**
     * Hides the list and shows the empty view when there is no adapter or it holds no items; with
     * items present it changes no visibility.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        // Click routing: plain notifications open the profile at their link, photo comment and
        // rate notifications open the photo viewer, and surprise notifications open a gift dialog.
        adapter = new NotificationsAdapter(getActivity(), new ArrayList<>(), new NotificationsAdapter.NotificationOnClickListener() {
            @Override
            public void onItemClick(BaseNotification item, boolean hasBackground) {
                // When hasBackground is false the item is not opened, and an error toast with the
                // notify_deleted string is shown instead.
                if (hasBackground) {
                    NavigationUtils.openProfile(getActivity(), item.getLink());
                } else {
                    ToastHelper.showErrorToast(getActivity(), R.string.notify_deleted);
                }
            }

            @Override
            public void onPhotoCommentClick(PhotoCommentNotification notify) {
                String login = notify.getLogin();
                // The photo counts as the user's own when its login matches the stored login
                // ignoring case, so "ABC" and "abc" match.
                final boolean isOwn = userLogin.equalsIgnoreCase(login);
                // onActivityResult checks for request code 1, so deletions made in the viewer come
                // back to removeNotification.
                PhotoViewerActivity.launchPhotoViewer(NotificationsFragment.this, 0, isOwn,
                        login, notify.getName(), notify.getAge(), notify.getObjectId(), 1);
            }

            @Override
            public void onPhotoRateClick(PhotoRateNotification notify) {
                String login = notify.getLogin();
                final boolean isOwn = userLogin.equalsIgnoreCase(login);
                PhotoViewerActivity.launchPhotoViewer(NotificationsFragment.this, 0, isOwn,
                        login, notify.getName(), notify.getAge(), notify.getObjectId(), 1);
            }

            @Override
            public void onSurpriseClick(SurpriseNotification notify) {
                // The notification's timestamp goes to new Date, which reads it as milliseconds
                // since the epoch.
                Gift gift = new Gift(0, notify.getGiftId(), notify.getObjectId(), false, notify.getGiftImage(),
                        notify.getAge(), notify.getLink(), notify.getAvatar(), notify.getName(), notify.getGiftTitle(), notify.getMessage(),
                        notify.getPrice(), notify.getCategory(), new Date(notify.getTimestamp()));
                GiftDialogFragment.newInstance(gift, false).show(getFragmentManager(), "NotificationsFragment");
            }
        });
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The section decorator is built from the adapter, so the adapter must exist first;
        // onConfigurationChanged later invalidates its header.
        sectionDecorator = new SectionItemDecorator<>(
                getResources().getDimensionPixelSize(R.dimen.base_4dp), true, adapter);
        recyclerView.addItemDecoration(sectionDecorator);

        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(
                recyclerView.getContext(), layoutManager.getOrientation()));

        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Trace: 10 attached children, first visible position 20 and 45 items in total
                // give 10 + 20 = 30 >= 45 - 15, so a page is requested. The position >= 0 check
                // skips the call while no item is laid out, because findFirstVisibleItemPosition
                // returns RecyclerView.NO_POSITION (-1) then.
                int pos = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                // request the next page when the list is within 15 items of its end
                if ((pos + visibleItemCount) >= totalItemCount - 15 && visibleItemCount >= 0) {
                    // This runs on every qualifying scroll event; the isLoading and isEnd checks
                    // inside stop repeated requests.
                    loadMoreNotifications();
                }
            }
        });
    }

    private void loadMoreNotifications() {
        if (!isLoading && !isEnd) {
            isLoading = true;
            final Request request = new Request(239);
            if (lastNotificationId != null) {
                request.put("last_notify_id", lastNotificationId.longValue());
            }

            // The activity serves as the context for both the request manager and the listener; it
            // is read once here.
            final Context context = getActivity();
            final MyLoveRequestManager requestManager = MyLoveRequestManager.getInstance(context);

            // isLoading is cleared in the listener's finish and error callbacks. Until one runs, no further
            // page is requested.
            requestManager.execute(request, new LoadNotificationsRequestListener(context));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_notifications, container, false);
        progressBar = (ProgressBar) fragmentView.findViewById(ru.quavinia.android.R.id.progress);
        emptyView = fragmentView.findViewById(ru.quavinia.android.R.id.notify);
        recyclerView = (RecyclerView) fragmentView.findViewById(ru.quavinia.android.R.id.notifications_list);
        // setupRecyclerView needs recyclerView assigned above, and the request listener later uses
        // progressBar and the empty view.
        setupToolbar(fragmentView);
        setupRecyclerView();
        return fragmentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the photo viewer, launched with request code 1, are handled. An
        // "action" of "delete" with an "id" other than the -1 default removes the matching
        // notifications.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                long id = data.getLongExtra("id", -1);
                String action = data.getStringExtra("action");
                if ("delete".equals(action) && id != -1) {
                    removeNotification(id);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void removeNotification(long id) {
        // Walks from the last item to the first, so removing item i - 1 does not shift the items
        // still to be visited. Only photo comment and photo rate notifications match, by their
        // object id: id 42 removes every comment or rating notification on photo 42.
        for (int i = adapter.getItemCount(); i > 0; i--) {
            BaseNotification notification = (BaseNotification) adapter.getItem(i - 1);

            if (notification instanceof PhotoCommentNotification) {
                long photoId = ((PhotoCommentNotification) notification).getObjectId();
                if (photoId == id) {
                    adapter.removeNotification(notification);
                }
            } else if (notification instanceof PhotoRateNotification) {
                long photoId = ((PhotoRateNotification) notification).getObjectId();
                if (photoId == id) {
                    adapter.removeNotification(notification);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The login is read once here, and the photo click handlers use it to decide whether a
        // photo is the user's own.
        userLogin = AppPreferences.getInstance().getLogin();
    }

    public void setupToolbar(View rootView) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) rootView.findViewById(ru.quavinia.android.R.id.toolbar);
        TextView toolbarTitle = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        toolbarTitle.setText(getTitleRes());

        // Reserves base_72dp of end padding on the title and sets the start, top and bottom
        // padding to zero.
        ViewCompat.setPaddingRelative(toolbarTitle, 0, 0,
                rootView.getResources().getDimensionPixelSize(R.dimen.base_72dp), 0);

        // The toolbar becomes the activity's action bar with the home button shown as up; the cast
        // requires an AppCompatActivity host.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Title resource that setupToolbar puts on the toolbar.
     */
    public int getTitleRes() {
        return R.string.page_notifications;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start asks for the next page, subject to the isLoading and isEnd guards; once the
        // end has been reached this does nothing.
        loadMoreNotifications();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Tells the section decorator to invalidate its header when the configuration changes.
        sectionDecorator.invalidateHeader();
    }

    /**
     * Handles the response to each page request sent by loadMoreNotifications and updates the
     * paging state it shares with that method.
     */
    class LoadNotificationsRequestListener extends DefaultRequestListener {

        LoadNotificationsRequestListener(Context context) {
            super(context);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {
            super.onRequestFinished(request, resultData);
            progressBar.setVisibility(View.GONE);
            // A missing "notifications" key and an empty list both mark the end, so no further
            // page is requested; a non-empty list is appended.
            if (resultData.containsKey("notifications")) {
                ArrayList<BaseNotification> result = resultData.getParcelableArrayList("notifications");
                isEnd = result.isEmpty();
                updateAdapter(result);
            } else {
                isEnd = true;
            }
            // The cursor moves only when the response carries an "id"; otherwise the next request
            // reuses the previous cursor.
            if (resultData.containsKey("id")) {
                lastNotificationId = resultData.getLong("id");
            }
            // Clearing isLoading lets the next scroll or onStart request another page, unless
            // isEnd was set above.
            isLoading = false;
            updateEmptyState();
        }

        @Override
        public void onGeneralError() {
            // On error, isEnd and the cursor are left unchanged, so the next scroll or onStart
            // retries the same page.
            super.onGeneralError();
            progressBar.setVisibility(View.GONE);
            isLoading = false;
        }
    }
}
