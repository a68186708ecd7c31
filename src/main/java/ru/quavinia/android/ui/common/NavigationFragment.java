/*
 * Base for fragments that report navigation to their host activity. onAttach casts the activity to
 * NavigationListener and keeps it until onDetach clears it. In between, resumes, up presses and
 * fragment or item selections are forwarded to it, and every forward is skipped while no listener
 * is held.
 */
package ru.quavinia.android.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

public abstract class NavigationFragment extends ProgressFragment {

    private NavigationListener listener;

    @Override
    public void onResume() {
        super.onResume();

        // The host is told after the superclass onResume() has run.
        if (listener != null) {
            listener.onFragmentResumed(this);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // A host that does not implement NavigationListener throws here, and the catch leaves
            // listener null, so all notifications become no-ops.
            listener = (NavigationListener) getActivity();

        } catch (ClassCastException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            navigateUp();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void navigateUp() {
        if (listener != null) {
            listener.onNavigateUp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so that onOptionsItemSelected receives the home button that triggers navigateUp.
        setHasOptionsMenu(true);
    }

    public void notifyFragment(Fragment fragment) {
        if (listener != null) {
            listener.onFragmentSelected(fragment);
        }
    }

    public void notifyItemSelected(int itemId) {
        if (listener != null) {
            listener.onItemSelected(itemId);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }
}
