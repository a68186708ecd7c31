/*
 * Drives the help screen. On each start it asks for the user's own feedback items and, if any come
 * back, lists them in userFeedbacksView with a delete button on each. Otherwise, or once the last
 * item is removed, it loads feedback groups and categories into the RecyclerView.
 * setupRecyclerView builds the adapter, layout manager and section decorator once, and later loads
 * only swap titles and items. Tapping a category opens photo confirmation or a send screen with
 * request code 1, and an OK result for that code reloads the user's feedback.
 */
package ru.quavinia.android.ui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.FeedbackCategory;
import ru.quavinia.android.object.FeedbackGroup;
import ru.quavinia.android.object.UserFeedback;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.quavinia.android.ui.common.QuestionDialog;
import ru.quavinia.android.ui.widget.SectionItemDecorator;
import ru.quavinia.android.utils.AppPreferences;
import ru.open24.android.R;

public class FeedbackGroupsFragment extends ProgressFragment {

    /**
     * The generated ViewInjector assigns both fields during ButterKnife.inject in onCreateView.
     * They must therefore stay non-private, and they are null before that call.
     */
    RecyclerView recyclerView;
    LinearLayout userFeedbacksView;

    private FeedbackAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * Maps group id to display name. It is rebuilt from the groups result on each load and handed
     * to the adapter as section titles.
     */
    private Map<String, String> groupNames = new HashMap<>();
    /**
     * Holds category lists keyed by each category's hint. It is a LinkedHashMap, so its iteration
     * order decides the order in which groups reach the adapter.
     */
    private Map<String, List<FeedbackCategory>> categoriesByGroup = new LinkedHashMap<>();
    private SectionItemDecorator sectionDecorator;

    /**
     * The click handler picks the next screen for each category. A category whose options contain
     * "is_photo_verify" opens PhotoConfirmationActivity and returns early. Any other category
     * opens FeedbackSendActivity when a non-empty cookie is stored, or FeedbackSendUnauthActivity
     * when it is not.
     */
    private void setupRecyclerView() {
        adapter = new FeedbackAdapter(new ArrayList<>(), category -> {
            if (category.getOptions() != null && category.getOptions().contains("is_photo_verify")) {
                PhotoConfirmationActivity.startConfirmation(this, category.getDescription(), category.getColor(),
                        category.getName(), 1);
                return;
            }

            Intent intent;
            if (!TextUtils.isEmpty(AppPreferences.getInstance().getCookie())) {
                intent = FeedbackSendActivity.createIntent(getActivity());
            } else {
                intent = FeedbackSendUnauthActivity.createIntent(getActivity());
            }

            // Both send screens receive the whole category under the "category" extra. Request
            // code 1 is the case that onActivityResult handles, and the photo-confirmation start
            // above uses it too.
            intent.putExtra("category", category);
            startActivityForResult(intent, 1);
        });

        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The section decorator reads the adapter for its headers. It is kept in a field so
        // onConfigurationChanged can reach it. The divider decorator is added after it and follows
        // the layout manager's default vertical orientation.
        sectionDecorator = new SectionItemDecorator<>(
                getResources().getDimensionPixelSize(R.dimen.base_4dp), false, adapter);
        recyclerView.addItemDecoration(sectionDecorator);
        recyclerView.addItemDecoration(new PaddingDividerItemDecorator(
                recyclerView.getContext(), layoutManager.getOrientation()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Runs on every onStart and after an OK result for request code 1. The listener below handles
     * the answer to request 602. A non-empty "myfeedback" list replaces the RecyclerView with one
     * inflated block per item under an "active" header. A null or empty list falls through to
     * loadFeedbackGroups.
     */
    private void loadUserFeedbacks() {
        showContent();

        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(602), new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Returns without touching any view when isAdded() is false.
                if (!FeedbackGroupsFragment.this.isAdded()) {
                    return;
                }
                ArrayList<UserFeedback> items = resultData.getParcelableArrayList("myfeedback");
                if ((items != null) && !items.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    userFeedbacksView.setVisibility(View.VISIBLE);
                    // Clears the blocks from a previous load so repeated starts don't stack
                    // duplicates. The header is then added as child 0.
                    userFeedbacksView.removeAllViews();
                    View header = View.inflate(getActivity(), R.layout.grid_sticky_header_feedback, null);
                    ((TextView) header.findViewById(android.R.id.text1)).setText(R.string.active);
                    userFeedbacksView.addView(header);
                    for (UserFeedback item : items) {
                        final UserFeedback feedback = item;
                        View view = View.inflate(getActivity(), R.layout.block_user_feedback, null);
                        TextView categoryName = ButterKnife.findById(view, ru.quavinia.android.R.id.category_name);
                        TextView text = ButterKnife.findById(view, ru.quavinia.android.R.id.text);
                        ImageButton deleteFeedback = ButterKnife.findById(view, ru.quavinia.android.R.id.delete_feedback);
                        TextView status = ButterKnife.findById(view, ru.quavinia.android.R.id.status);

                        categoryName.setText(item.getCategoryName());
                        text.setText(item.getText());
                        // Only two states are shown: in progress, or in queue for every other
                        // item.
                        status.setText(feedback.isInProgress() ? R.string.status_in_progress : R.string.status_in_queue);

                        userFeedbacksView.addView(view);

                        // Deletion asks for confirmation first. Cancel does nothing; OK fades the
                        // block out and does the rest when the animation ends.
                        deleteFeedback.setOnClickListener(v -> {
                            QuestionDialog.newInstance()
                                    .setMessageId(R.string.delete_feedback_confirm)
                                    .setPositiveButton(R.string.ok,
                                            v1 -> {
                                                Animation animation = AnimationUtils
                                                        .loadAnimation(getActivity(), R.anim.hide_animation);
                                                animation.setAnimationListener(new Animation.AnimationListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animation animation) {
                                                        // The block is removed only in onAnimationEnd, so
                                                        // the hide animation plays on a view that is still
                                                        // attached. Request 603 carries only the item's id
                                                        // under "feedback_id", and its result goes to a
                                                        // plain DefaultRequestListener.
                                                        userFeedbacksView.removeView(view);
                                                        Request deleteFeedbackRequest = new Request(603);
                                                        deleteFeedbackRequest.put("feedback_id", feedback.getId());
                                                        MyLoveRequestManager.getInstance(getActivity()).execute(deleteFeedbackRequest,
                                                                new DefaultRequestListener(getActivity()));
                                                        // One child left means only the header remains. With
                                                        // two items the container holds 3 children, and
                                                        // after both removals it holds 1. The block is then
                                                        // hidden and the groups are loaded instead.
                                                        if (userFeedbacksView.getChildCount() == 1) {
                                                            userFeedbacksView.removeAllViews();
                                                            userFeedbacksView.setVisibility(View.GONE);
                                                            loadFeedbackGroups();
                                                            showContent();
                                                        }
                                                    }

                                                    @Override
                                                    public void onAnimationRepeat(Animation animation) {

                                                    }

                                                    @Override
                                                    public void onAnimationStart(Animation animation) {

                                                    }
                                                });
                                                view.startAnimation(animation);
                                            })
                                    .setNegativeButton(R.string.cancel, null)
                                    .show(getFragmentManager(), "FeedbackGroupsFragment");
                        });

                    }
                    // Hides the view whose id getContentViewId returns while the user's own list
                    // is showing.
                    View content = getView().findViewById(getContentViewId());
                    if (content != null) {
                        content.setVisibility(View.GONE);
                    }
                } else {
                    loadFeedbackGroups();
                }
            }
        });
    }

    /**
     * Shows the RecyclerView and sends request 600. On the result, group names become adapter
     * titles. Categories are then grouped by hint with "other" first, sorted by priority within
     * each group and flattened into one list for the adapter.
     */
    private void loadFeedbackGroups() {
        userFeedbacksView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        MyLoveRequestManager.getInstance(getActivity()).execute(new Request(600), new DefaultRequestListener(getActivity()) {
            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                super.onRequestFinished(request, resultData);
                showProgress();
                // Cleared before refilling so ids from an earlier load don't stay among the
                // titles.
                groupNames.clear();
                List<FeedbackGroup> groups = resultData.getParcelableArrayList("groups");
                for (FeedbackGroup group : groups) {
                    groupNames.put(group.getId(), group.getName());
                }
                adapter.setTitles(groupNames);

                ArrayList<FeedbackCategory> categories = resultData.getParcelableArrayList("categories");

                // Without categories the method stops after updating the titles. categoriesByGroup
                // and the adapter's items from the previous load stay untouched.
                if (categories == null) {
                    return;
                }

                categoriesByGroup.clear();

                // Categories whose hint equals "other" in any letter case go straight into
                // categoriesByGroup. The rest go into orderedMap, keyed by hint in first-seen
                // order. The two key sets never overlap, so putAll only appends. Example: hints b,
                // other, a, b give the group order other, b, a.
                Map<String, List<FeedbackCategory>> orderedMap = new LinkedHashMap<>();
                for (FeedbackCategory category : categories) {
                    if (category.getHint().equalsIgnoreCase("other")) {
                        List<FeedbackCategory> value = categoriesByGroup.containsKey(category.getHint())
                                ? categoriesByGroup.get(category.getHint()) : new LinkedList<>();
                        value.add(category);
                        categoriesByGroup.put(category.getHint(), value);
                    } else {
                        List<FeedbackCategory> value = orderedMap.containsKey(category.getHint())
                                ? orderedMap.get(category.getHint()) : new LinkedList<>();
                        value.add(category);
                        orderedMap.put(category.getHint(), value);
                    }
                }
                // Группа «other» идёт первой, остальные группы добавляются после неё
                categoriesByGroup.putAll(orderedMap);

                List<FeedbackCategory> sortedCategories = new ArrayList<>();
                for (Map.Entry<String, List<FeedbackCategory>> entry : categoriesByGroup.entrySet()) {
                    List<FeedbackCategory> value = entry.getValue();
                    // Sorts each group in place by ascending priority before appending it.
                    // Priorities 3, 1, 2 within one group come out as 1, 2, 3, and the groups keep
                    // the order set above.
                    Collections.sort(value, (c1, c2) -> c1.getPriority() - c2.getPriority());
                    sortedCategories.addAll(value);
                }

                adapter.setItems(sortedCategories);
            }
        });
    }

    public static Fragment newInstance() {
        return new FeedbackGroupsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. ButterKnife.inject must come before setupRecyclerView, which
        // uses the injected recyclerView.
        View root = inflater.inflate(R.layout.fragment_feedback_groups, null);
        ButterKnife.inject(this, root);
        attachActionBar();
        setupRecyclerView();
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results trigger a reload. Request code 1 is used both for the send screens and
        // for photo confirmation started from the category list.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    loadUserFeedbacks();
                    return;
                default:
                    // ничего не делаем
            }
        }
    }

    /**
     * Replaces the action bar's home icon and title with a custom view from action_bar_simple that
     * shows the page_help string.
     */
    public void setupActionBar(AppCompatActivity activity) {
        ActionBar toolbar = activity.getSupportActionBar();
        toolbar.setDisplayShowHomeEnabled(false);
        toolbar.setDisplayShowTitleEnabled(false);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View titleTextView = inflater.inflate(R.layout.action_bar_simple, null);
        TextView textView = (TextView) titleTextView.findViewById(ru.quavinia.android.R.id.action_bar_title);
        textView.setText(getString(R.string.page_help));
        toolbar.setCustomView(titleTextView);
        toolbar.setDisplayShowCustomEnabled(true);
    }

    /**
     * Called from onCreateView. When the host is not an AppCompatActivity, the action bar is left
     * untouched.
     */
    public void attachActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            setupActionBar((AppCompatActivity) getActivity());
        }
    }

    /**
     * loadUserFeedbacks also looks up this id directly to hide that view while the user's list is
     * shown.
     */
    @Override
    protected int getContentViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override
    protected int getProgressViewId() {
        return ru.quavinia.android.R.id.feedback_groups;
    }

    /**
     * Reloads on every start, so coming back to this screen refreshes the user's feedback before
     * any groups are shown.
     */
    @Override
    public void onStart() {
        super.onStart();
        loadUserFeedbacks();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // sectionDecorator is only set once onCreateView has run, so this call relies on the view
        // already being created.
        sectionDecorator.invalidateHeader();
    }
}
