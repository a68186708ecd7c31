/*
 * Callbacks a host activity implements so NavigationFragment subclasses can report up navigation,
 * selections and resumes.
 */
package ru.quavinia.android.ui.common;

import android.support.v4.app.Fragment;

/**
 * Listener for managing host activity navigation
 */
public interface NavigationListener {

    boolean onNavigateUp();
    void onItemSelected(int itemId);
    void onFragmentResumed(NavigationFragment navigationFragment);
    void onFragmentSelected(Fragment fragment);
}
