/*
 * Blocked-users page that loads its list in pages from request type 238 through
 * MyLoveRequestManager. Scrolling near the end triggers the next page, and the loading and
 * endReached flags keep loads from overlapping or running past the last page. Each page goes into
 * firstAdapter, which backs the list, and its visible subset goes into secondAdapter. Both lists
 * decide whether the empty notice shows. Unblocking sends request type 259 and then reloads from
 * the first page. A profile opened with request code 1 that returns RESULT_OK also triggers a
 * reload.
 */
package ru.quavinia.android.ui.categories;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;

import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.BlockedUser;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.ui.common.OnClickListener;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.UsersAdapter;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.NavigationSource;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

/**
 * Экран "Черный список"
 */

public class UserBlockedFragment extends NavigationFragment {
    private View progressView;
    private TextView emptyView;
    private LinearLayoutManager layoutManager;
    private SwipeableUsersAdapter<BlockedUser> firstAdapter;
    private SwipeableUsersAdapter<BlockedUser> secondAdapter;
    private RecyclerView usersList;
    /**
     * Next page to request; raised after each successful load and set back to initialPage by
     * reloadUsers.
     */
    private int page = 1;
    private int initialPage = 1;
    private boolean emptyFlag = false;
    /**
     * Set when a page request is sent and cleared by every listener callback, so a failed load can
     * be retried on the next scroll.
     */
    private boolean loading = false;
    private boolean endReached = false;

    private void hideProgress2() {
        progressView.setVisibility(View.GONE);
    }

    private void appendUsers(ArrayList<BlockedUser> items) {
        if (firstAdapter == null) {
            return;
        }
        firstAdapter.addUsers(items);
        firstAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void appendUsersToSecond(ArrayList<BlockedUser> users) {
        if (secondAdapter == null) {
            return;
        }
        secondAdapter.addUsers(users);
        secondAdapter.notifyDataSetChanged();
        updateEmptyView();
    }

    private void showUserOptions(final BlockedUser det) {
        if (det == null || getActivity() == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.user_deleted));

        // The dialog has one entry, so position 0 is the only choice and it unblocks the user.
        CharSequence list[] = new CharSequence[1];
        list[0] = getString(R.string.unblock);

        builder.setItems(list, (dialog, which) -> {
            switch (which) {
                case 0:
                    unblockUser(det);
                    break;
            }
        });

        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    private void loadNextPage() {
        if (loading || endReached) return;

        loading = true;
        Request request = new Request(238);
        // The first page is sent with no paging extras; later pages send both numbers, so page 3
        // sends page=3 and ps_page=2.
        if (page > 1) {
            request.put("page", page);
            request.put("ps_page", page - 1);
        }
        MyLoveRequestManager.getInstance(getActivity())
                .execute(request, new LoadBlockedUsersRequestListener(getActivity()));
    }

    // Shows the "nobody blocked" notice when the lists have nothing to display
    private void updateEmptyView() {
        boolean hasFirstUsers = firstAdapter != null && firstAdapter.getItemCount() != 0;
        // With emptyFlag false the notice shows only when firstAdapter is empty. With emptyFlag
        // true it shows only when firstAdapter has users and secondAdapter has none.
        if (hasFirstUsers ? secondAdapter != null && secondAdapter.getItemCount() != 0 || !emptyFlag : emptyFlag) {
            emptyView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.VISIBLE);
    }


    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_list, container, false);
        progressView = (view.findViewById(ru.quavinia.android.R.id.progress));
        usersList = (RecyclerView) (view.findViewById(ru.quavinia.android.R.id.users_list));
        emptyView = (TextView) view.findViewById(ru.quavinia.android.R.id.notify);

        emptyView.setText(R.string.you_have_no_one_blocked);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(emptyView, 0, R.drawable.empty_block, 0, 0);

        UsersAdapter.UserOnClickListener<BlockedUser> listListener = (user) -> {
            // Active users open their profile with request code 1, which onActivityResult uses to
            // decide on a reload. Deleted or banned users get the unblock dialog instead.
            if (UserUtil.isNotDeletedOrBanned(user.getStatus())) {
                ProfileAlienActivity.startForResult(this, user.getLogin(), NavigationSource.empty, 1);
            } else {
                showUserOptions(user);
            }
        };
        OnClickListener<BlockedUser> deleteListener = (user) -> {
            // The row is removed at once for quick feedback; the reload after a successful unblock
            // then rebuilds the list from the server.
            firstAdapter.removeUser(user);
            unblockUser(user);
        };

        firstAdapter = new SwipeableUsersAdapter<>(new ArrayList<>(),
                listListener,
                deleteListener,
                "user_remove_from_blocked",
                Param.ofString("source", "blocked_users"));

        layoutManager = new LinearLayoutManager(getContext());
        usersList.setLayoutManager(layoutManager);
        PaddingDividerItemDecorator dividerItemDecoration = new PaddingDividerItemDecorator(getContext(), 1);
        usersList.addItemDecoration(dividerItemDecoration);
        usersList.setAdapter(firstAdapter);

        usersList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                             @Override
                             public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                 super.onScrolled(recyclerView, dx, dy);
                                 int visibleItemCount = layoutManager.getChildCount();
                                 int totalItemCount = layoutManager.getItemCount();
                                 int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                                 // Loads when the last visible row is within 10 of the end. For
                                 // example, with 20 items, the first visible at 5 and 8 visible,
                                 // 13 is at least 10, so a load starts. The firstVisibleItem >= 0
                                 // check skips the -1 returned when no row is visible.
                                 if (visibleItemCount + firstVisibleItem >= (totalItemCount - 10) && firstVisibleItem >= 0) {
                                     loadNextPage();
                                 }
                             }
                         }

        );

        secondAdapter = new SwipeableUsersAdapter<>(new ArrayList<>(),
                listListener,
                deleteListener,
                "user_remove_from_blocked",
                Param.ofString("source", "blocked_users"));

        // Starts the first page load as soon as the view exists.
        loadNextPage();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            reloadUsers();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void unblockUser(final BlockedUser user) {
        Request request = new Request(259);
        request.put("login", user.getLogin());
        MyLoveRequestManager.getInstance(getActivity()).execute(request, new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle savedInstanceState) {
                super.onRequestFinished(request, savedInstanceState);
                final boolean isMale = UserUtil.isMale(user.getGender());
                FragmentActivity activity = UserBlockedFragment.this.getActivity();
                // The toast and reload run only while the fragment is still attached, because
                // getString and the adapters need it.
                if (activity != null) {
                    ToastHelper.showInfoToast(activity,
                            isMale ? UserBlockedFragment.this.getString(R.string.delete_from_block_b,
                                    user.getName()) : UserBlockedFragment.this.getString(R.string.delete_from_block_g, user.getName()));
                    reloadUsers();
                }
            }
        });
    }

    public void reloadUsers() {
        // Paging restarts from initialPage and both lists are emptied before the first page is
        // requested again.
        page = initialPage;
        endReached = false;
        firstAdapter.clearUsers();
        secondAdapter.clearUsers();
        loadNextPage();
    }

    class LoadBlockedUsersRequestListener extends DefaultRequestListener {
        public LoadBlockedUsersRequestListener(Context mContext) {
            super(mContext);
        }

        private ArrayList<BlockedUser> filterVisible(ArrayList<BlockedUser> users) {
            ArrayList<BlockedUser> items = new ArrayList<>();
            for (BlockedUser user : users) {
                if (user.isVisible()) {
                    items.add(user);
                }
            }
            return items;
        }

        @Override
        public void onRequestFinished(Request request, Bundle savedInstanceState) {
            super.onRequestFinished(request, savedInstanceState);
            hideProgress2();
            ArrayList<BlockedUser> list2;
            // A reply without "users" ends paging. An empty "users" list also ends it, but still
            // raises the page counter.
            if (savedInstanceState.containsKey("users")) {
                ArrayList<BlockedUser> list = savedInstanceState.getParcelableArrayList("users");
                list2 = filterVisible(list);
                page++;
                endReached = list.isEmpty();
                // firstAdapter gets every returned user, while secondAdapter gets only those whose
                // isVisible is true.
                appendUsers(list);
            } else {
                endReached = true;
                appendUsers(new ArrayList<>());
                list2 = new ArrayList<>();
            }
            appendUsersToSecond(list2);

            // Cleared only after both adapters are updated, so a scroll during this callback
            // cannot start an overlapping load.
            loading = false;
        }

        @Override
        public void onGeneralError() {
            super.onGeneralError();
            loading = false;
        }

        @Override
        public void onRequestFailed(Request request, Bundle resultData) {
            super.onRequestFailed(request, resultData);
            loading = false;
        }
    }

}
