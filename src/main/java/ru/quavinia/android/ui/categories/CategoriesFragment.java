/*
 * A categories screen whose toolbar segmented control switches between two child pages in
 * R.id.page_content: the blocked-users list and the favorites list. The checked-change listener is
 * attached before the favorites segment is checked, so the favorites page loads when the view is
 * created. Each switch creates a fresh page fragment, so a page's loaded state is not kept when
 * the user switches back to it.
 */
package ru.quavinia.android.ui.categories;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import info.hoang8f.android.segmented.SegmentedGroup;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.common.GalleryFragment;
import ru.quavinia.android.ui.common.NavigationFragment;
import ru.quavinia.android.utils.ActivityUtils;

/**
 * Экран "Категории"
 */
public class CategoriesFragment extends GalleryFragment {
    private void setupToolbar(View root) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        // Adds 72dp of end padding to the segmented control inside the toolbar.
        ViewCompat.setPaddingRelative((SegmentedGroup) toolbar.findViewById(R.id.segmented), 0, 0,
                root.getResources().getDimensionPixelSize(ru.open24.android.R.dimen.base_72dp), 0);
        AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
        // getSupportActionBar returns the toolbar only after setSupportActionBar, so this order is
        // required before home/up is enabled on it.
        appCompatActivity.setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar bar = appCompatActivity.getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ru.open24.android.R.layout.fragment_categories, container, false);
        setupToolbar(root);
        initViews(root);

        RadioGroup segmentedGroup = (RadioGroup) root.findViewById(R.id.segmented);
        segmentedGroup.setOnCheckedChangeListener((group, checkedId) -> {
            FragmentManager manager;
            NavigationFragment fragment;
            switch (checkedId) {
                case R.id.blocked:
                    // The child fragment manager keeps the pages nested inside this fragment, so
                    // they live and are removed together with it.
                    manager = getChildFragmentManager();
                    fragment = new UserBlockedFragment();
                    ActivityUtils.replaceFragmentUntagged(
                            manager,
                            R.id.page_content,
                            fragment);
                    break;
                case R.id.favorites:
                    manager = getChildFragmentManager();
                    fragment = new UserFavoritesFragment();
                    ActivityUtils.replaceFragmentUntagged(
                            manager,
                            R.id.page_content,
                            fragment);
                    break;
            }
        });
        // Checking a segment fires the listener above, which loads UserFavoritesFragment as the
        // initial page.
        segmentedGroup.check(R.id.favorites);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets this fragment add items to the options menu.
        setHasOptionsMenu(true);
    }
}
