/*
 * Dialog with a title, one text field and OK and Cancel buttons. Callers set the title, optional
 * hint, starting text and confirm listener through the chained setters before showing it, because
 * onCreateView reads those fields. OK passes the field's text to the listener and dismisses;
 * Cancel only dismisses. Title, hint and starting text survive recreation through the saved
 * instance state, but the listener does not.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import ru.open24.android.R;

public class EditDialog extends DialogFragment {

    private OnClickListener<String> confirmListener;

    private int titleResId;
    private String initialText;
    private int hintResId = 0;

    private EditText editText;

    public static EditDialog newInstance() {

        EditDialog fragment = new EditDialog();
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature must run before the window gets its content, so it happens here, ahead of
        // onCreateView; ADJUST_RESIZE shrinks the window when the keyboard opens.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        // Restores the values that onSaveInstanceState() saved; the keys must stay identical on both sides.
        if(savedInstanceState!=null){
            titleResId = savedInstanceState.getInt("state_title_id");
            hintResId = savedInstanceState.getInt("state_hint");
            initialText = savedInstanceState.getString("state_text");
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit, null);
        ((TextView) view.findViewById(ru.quavinia.android.R.id.title)).setText(titleResId);
        editText = (EditText) view.findViewById(ru.quavinia.android.R.id.field);

        // A hint id of 0 means no hint; 0 is the field default and also what getInt returns for a
        // missing saved key.
        if (hintResId != 0) editText.setHint(hintResId);

        editText.setText(initialText);
        // Puts the cursor after the starting text; an empty or null text needs no selection.
        if (!TextUtils.isEmpty(initialText))
            editText.setSelection(initialText.length());

        ((Button) view.findViewById(ru.quavinia.android.R.id.ok)).setOnClickListener(v -> {
            // The field is read when OK is pressed, so the listener gets what the user typed, not
            // initialText; after recreation the listener is null unless set again.
            if (confirmListener != null)
                confirmListener.onClick(editText.getText().toString());
            dismiss();
        });

        ((Button) view.findViewById(ru.quavinia.android.R.id.cancel)).setOnClickListener(v -> dismiss());

        return view;
    }

    /**
     * Each setter returns this so calls can be chained off newInstance().
     */
    public EditDialog setOnConfirmListener(OnClickListener<String> confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    public EditDialog setInitialText(String initialText) {
        this.initialText = initialText;
        return this;
    }

    public EditDialog setTitleResId(int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public EditDialog setHintResId(int hintResId) {
        this.hintResId = hintResId;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("state_title_id", titleResId);
        outState.putInt("state_hint", hintResId);
        outState.putString("state_text", initialText);
    }
}
