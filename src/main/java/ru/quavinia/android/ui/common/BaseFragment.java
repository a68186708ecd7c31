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
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // The flags are read only here, and only when r() is a BaseActivity. Setters called later
        // take effect only when this runs again.
        if (r() instanceof BaseActivity) {
            ((BaseActivity) r()).setToolbarTitlePadding(withToolbarOffset, largeBottomPadding);
        }
    }

    public void setLargeBottomPadding(boolean largeBottomPadding) {
        this.largeBottomPadding = largeBottomPadding;
    }
}
