package ru.quavinia.android.ui.common;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    private boolean withToolbarOffset = false;

    /**
     * Defaults are no toolbar offset and a large bottom padding.
     */
    private boolean largeBottomPadding = true;

    public void setWithToolbarOffset(boolean withToolbarOffset) {
        this.withToolbarOffset = withToolbarOffset;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The flags are read only here, and only when getActivity() is a BaseActivity. Setters called later
        // take effect only when this runs again.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setToolbarTitlePadding(withToolbarOffset, largeBottomPadding);
        }
    }

    public void setLargeBottomPadding(boolean largeBottomPadding) {
        this.largeBottomPadding = largeBottomPadding;
    }
}
