/*
 * Builds the visitors screen: a toolbar with a segmented control, set as the activity's action
 * bar, and a child container that shows GuestsFragment or HistoryFragment depending on the checked
 * segment. The cast to AppCompatActivity requires the host to be one.
 */
package ru.quavinia.android.ui.visitors;

import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.utils.ActivityUtils;
import ru.open24.android.R;

public class VisitorsFragment extends GalleryFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        Toolbar toolbar = (Toolbar) view.findViewById(ru.quavinia.android.R.id.toolbar);
        SegmentedGroup tabLayout = (SegmentedGroup) toolbar.findViewById(ru.quavinia.android.R.id.segmented);
        // Sets only the start padding, so the padding follows the layout direction.
        ViewCompat.setPaddingRelative(tabLayout, view.getResources().getDimensionPixelSize(R.dimen.base_16dp),
                0, 0, 0);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        initViews(view);
        RadioGroup radioGroup = (RadioGroup) view.findViewById(ru.quavinia.android.R.id.segmented);
        // Switches the page content between guests and visit history
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Pages are swapped only while isAdded() holds. Each switch creates a new fragment, so the
            // history loads again from its first page.
            if (isAdded()) {
                if (checkedId == ru.quavinia.android.R.id.guests) {
                    ActivityUtils.replaceFragmentUntagged(getChildFragmentManager(), ru.quavinia.android.R.id.page_content, new GuestsFragment());
                } else if (checkedId == ru.quavinia.android.R.id.history) {
                    ActivityUtils.replaceFragmentUntagged(getChildFragmentManager(), ru.quavinia.android.R.id.page_content, new HistoryFragment());
                }
            }
        });
        // Called after the listener is attached so the guests page is placed through it.
        // RadioGroup.check notifies its listener only when the selection actually changes.
        radioGroup.check(ru.quavinia.android.R.id.guests);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);
    }
}
