/*
 * Shows a titleless rounded dialog with one message and up to two buttons, configured through
 * chained setters before it is shown. onCreateDialog restores the saved ids and text, onCreateView
 * then builds the layout from the fields, and each button runs its listener, if any, before
 * dismissing. Message text and message id exclude each other, and a button text id of 0 hides that
 * button.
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
import android.widget.Button;
import android.widget.TextView;

import ru.open24.android.R;

public class QuestionDialog extends DialogFragment {

    /**
     * Only one of messageId and message is meant to be set, and each setter clears the other.
     */
    private int messageId = 0;

    private String message = null;

    private int positiveTextId = 0;

    private int negativeTextId = 0;

    /**
     * Listeners are not saved in onSaveInstanceState, so after the fragment is recreated they are
     * null and both buttons only dismiss.
     */
    private View.OnClickListener positiveListener;

    private View.OnClickListener negativeListener;

    public static QuestionDialog newInstance() {
        return new QuestionDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // requestFeature has to be called before the window gets content, which is why the title
        // is removed here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        // Restores only the ids and message text written in onSaveInstanceState(). The keys must match those used
        // there.
        if (savedInstanceState != null) {
            messageId = savedInstanceState.getInt("message_id");
            message = savedInstanceState.getString("message");

            positiveTextId = savedInstanceState.getInt("text_positive_id");
            negativeTextId = savedInstanceState.getInt("text_negative_id");

        }

        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(getLayoutId(), null);

        TextView titleView = (TextView) view.findViewById(ru.quavinia.android.R.id.title);

        // Text set with setMessage wins; otherwise the resource id from setMessageId is shown.
        if (!TextUtils.isEmpty(message)) {
            titleView.setText(message);

        } else {
            titleView.setText(messageId);
        }

        Button okButton = (Button) view.findViewById(ru.quavinia.android.R.id.ok);

        // A text id above 0 shows the button with that label; the default 0 hides it, though the
        // click handler is still attached.
        if (positiveTextId > 0) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(positiveTextId);

        } else {
            okButton.setVisibility(View.GONE);
        }

        // The dialog closes via dismiss() after the listener runs, or directly when there is no
        // listener.
        okButton.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }

            dismiss();
        });

        Button cancelButton = (Button) view.findViewById(ru.quavinia.android.R.id.cancel);

        if (negativeTextId > 0) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(negativeTextId);

        } else {
            cancelButton.setVisibility(View.GONE);
        }

        cancelButton.setOnClickListener( (btView)  -> {
            if (negativeListener != null) {
                negativeListener.onClick(btView);
            }

            dismiss();
        });

        return view;
    }

    /**
     * Subclasses can return another layout, but it must still provide the title, ok and cancel ids
     * looked up in onCreateView.
     */
    public int getLayoutId() {
        return R.layout.dialog_question;
    }


    /**
     * Setters return this so calls chain, e.g.
     * newInstance().setMessageId(id).setPositiveButton(okId, listener).
     */
    public QuestionDialog setPositiveButton( int positiveTextId, View.OnClickListener positiveListener) {
        this.positiveTextId = positiveTextId;
        this.positiveListener = positiveListener;

        return this;
    }

    public QuestionDialog setNegativeButton( int negativeTextId, View.OnClickListener negativeListener) {
        this.negativeTextId = negativeTextId;
        this.negativeListener = negativeListener;

        return this;
    }

    public QuestionDialog setMessage( String message) {
        this.message = message;
        messageId = 0;

        return this;
    }

    public QuestionDialog setMessageId( int messageId) {
        this.messageId = messageId;
        message = null;

        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("message_id", messageId);
        outState.putString("message", message);

        outState.putInt("text_positive_id", positiveTextId);
        outState.putInt("text_negative_id", negativeTextId);
    }
}
