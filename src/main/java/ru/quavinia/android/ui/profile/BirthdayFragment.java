/*
 * Builds a dialog that shows another user's birthday text and a gift button. newInstance packs the
 * name, sex, birthday and age into the fragment arguments, and onCreateDialog reads them back.
 * setSendListener supplies the callback that runs when the gift button is pressed; it is kept in a
 * field, not in the arguments.
 */
package ru.quavinia.android.ui.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

/**
 * Tells about another user's birthday and offers to send a gift.
 */
public class BirthdayFragment extends DialogFragment {

    private View.OnClickListener sendListener;

    public static BirthdayFragment newInstance(String name, boolean male, String birthday, int age) {
        // The values go into the arguments bundle, so onCreateDialog can read them back under the
        // same keys.
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putBoolean("male", male);
        args.putString("birthday", birthday);
        args.putInt("age", age);
        BirthdayFragment fragment = new BirthdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public BirthdayFragment setSendListener(View.OnClickListener sendListener) {
        this.sendListener = sendListener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String birthday = args.getString("birthday");
        // A null birthday leaves the message null, so the dialog shows only the name as its title.
        String text = birthday == null ? null
                : UserUtil.getBirthdayAgesText(getContext(), birthday, args.getBoolean("male"), args.getInt("age"));
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setTitle(args.getString("name"))
                .setMessage(text)
                .setPositiveButton(R.string.choose_a_gift, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The positive button exists only once the dialog is shown, so its click handler is
        // attached here. This handler replaces the builder's, so the dialog closes only through
        // the explicit dismiss() below, which runs after the listener.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (sendListener != null) {
                sendListener.onClick(v);
            }
            dismiss();
        }));
        return dialog;
    }
}
