/*
 * Lets the user edit a list of interest names and send it to the server. onCreateView turns the
 * ProfileInterest array from the arguments into plain names and gives them to an InterestAdapter.
 * It then wires the adapter's remove listener and the add button. The apply menu item calls
 * saveInterests, which reads the adapter's current list. The label above the list is set on
 * creation and again after each add.
 */
package ru.quavinia.android.ui.profile.interests;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.quavinia.android.firebase.AnalyticsUtils;
import ru.quavinia.android.firebase.Param;
import ru.quavinia.android.object.ProfileInterest;
import ru.quavinia.android.operations.user.SaveSettingsRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.ui.common.PaddingDividerItemDecorator;
import ru.open24.android.R;

public class UserInterestsEditFragment extends BaseFragment {
    /**
     * Source parameter attached to the analytics event for each added interest.
     */
    private static final Param editParam = Param.forSource("edit_interests");

    private TextView yourInterestsView;
    private InterestAdapter adapter;

    public static UserInterestsEditFragment newInstance(ProfileInterest[] interests, String login) {
        Bundle args = new Bundle();
        // These keys are read back in onCreateView ("interests") and saveInterests ("login").
        args.putParcelableArray("interests", interests);
        args.putString("login", login);
        UserInterestsEditFragment f = new UserInterestsEditFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Filled from the arguments in onCreateView and used only to build the adapter's list of
     * names.
     */
    private ProfileInterest[] interests;

    private void saveInterests() {
        Request request = new Request(220);
        // All names go as one string joined with "___": for example, ["music", "chess"] becomes
        // "music___chess".
        request.put("interests", TextUtils.join("___", adapter.getInterests()));
        String login = getArguments().getString("login");
        request.put("login", login);

        MyLoveRequestManager requestManager = MyLoveRequestManager.from(getActivity());
        // The response is handled by SaveSettingsRequestListener, and this method neither waits
        // for it nor changes the list.
        requestManager.execute(request, new SaveSettingsRequestListener(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.block_profile_interest_edit, container, false);
        setHasOptionsMenu(true);
        setWithToolbarOffset(false);
        setLargeBottomPadding(false);

        yourInterestsView = view.findViewById(ru.quavinia.android.R.id.your_interests_view);

        if (getArguments() != null) {
            Parcelable[] stored = getArguments().getParcelableArray("interests");
            // Arrays.copyOf with a target class builds a real ProfileInterest[] from the
            // Parcelable[] that the Bundle returns.
            interests = stored == null ? null : Arrays.copyOf(stored, stored.length, ProfileInterest[].class);
        }
        List<String> interestValues = new ArrayList<>();
        for (ProfileInterest i : interests) {
            interestValues.add(i.getName());
        }
        // Based on the starting count, so the label is hidden when the user has no interests yet.
        if (interestValues.size() > 0) yourInterestsView.setVisibility(View.VISIBLE);
        else yourInterestsView.setVisibility(View.GONE);

        RecyclerView interestsContainer = view.findViewById(ru.quavinia.android.R.id.profile_interests);
        adapter = new InterestAdapter(getActivity(), interestValues);
        interestsContainer.setAdapter(adapter);
        interestsContainer.setLayoutManager(new LinearLayoutManager(getContext()));
        interestsContainer.addItemDecoration(new PaddingDividerItemDecorator(getContext(), LinearLayoutManager.VERTICAL));
        // Removal only changes the adapter's list, and nothing reaches the server until apply is
        // chosen.
        adapter.setOnRemoveListener(interest -> adapter.removeInterest(interest));

        final EditText newInterest = view.findViewById(ru.quavinia.android.R.id.input_interest);
        ImageButton addInterest = view.findViewById(ru.quavinia.android.R.id.btn_add_profile_interest);
        addInterest.setOnClickListener(v -> {
            String input = newInterest.getText().toString();
            // TextUtils.isEmpty rejects only null or zero-length text, so input made only of
            // spaces is still added as typed.
            if (!TextUtils.isEmpty(input)) {
                adapter.addInterest(input);
                // The new row is last, at index count - 1, for example index 3 after adding a
                // fourth interest.
                interestsContainer.scrollToPosition(adapter.getItemCount()-1);
                AnalyticsUtils.logEvent("interest_add", editParam);
                // After an add the count is at least 1, so this branch shows the label.
                if (adapter.getItemCount() > 0) yourInterestsView.setVisibility(View.VISIBLE);
                else yourInterestsView.setVisibility(View.GONE);
                newInterest.setText("");
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.apply_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ru.quavinia.android.R.id.apply) {
            saveInterests();
            // Logged as soon as the request is queued, before any result is known.
            AnalyticsUtils.logEvent("interest_save");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
