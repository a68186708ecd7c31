/*
 * A QuestionDialog that only swaps in the confirm layout; newInstance2() builds exactly what
 * newInstance() builds.
 */
package ru.quavinia.android.ui.common;

import ru.open24.android.R;

public class  ConfirmDialog extends QuestionDialog{

    public static ConfirmDialog newInstance() {
        ConfirmDialog fragment = new ConfirmDialog();
        return fragment;
    }

    public static ConfirmDialog newInstance2() {
        return newInstance();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_confirm;
    }
}
