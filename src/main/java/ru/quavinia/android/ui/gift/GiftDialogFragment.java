/*
 * Shows a received gift in a dialog: the gift picture, the sender's avatar, a name line, a city
 * line, the message and the time, plus optional delete buttons. newInstance packs the gift and an
 * editable flag into the fragment arguments. onCreateView inflates the layout and caches the
 * views, and onViewCreated reads the arguments back and binds every view. Delete clicks are passed
 * to the ActionListener given through setActionListener. The host can call hideMessage after a
 * message is removed, but only once the views exist.
 */
package ru.quavinia.android.ui.gift;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.ui.profile.ProfileAlienActivity;
import ru.quavinia.android.utils.TimeUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.quavinia.android.utils.UserUtil;
import ru.open24.android.R;

public class GiftDialogFragment extends DialogFragment {

    /**
     * Set from outside through setActionListener; while it is null, both delete buttons do nothing
     * when clicked.
     */
    private ActionListener actionListener;
    private ImageView avatarImage;
    private View closeView;
    private ImageView giftImage;
    private TextView nameView;
    private TextView cityView;
    private TextView messageView;
    private TextView timeView;
    private Button deleteButton;
    private Button deleteTextButton;

    /**
     * The gift and flag go through arguments rather than fields, so the framework can restore them
     * when it recreates the fragment.
     */
    public static GiftDialogFragment newInstance(Gift gift, boolean isEditable) {
        GiftDialogFragment fragment = new GiftDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("gift", gift);
        args.putBoolean("is_editable", isEditable);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift, null);
        closeView = view.findViewById(ru.quavinia.android.R.id.close);
        giftImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.gift);
        avatarImage = (ImageView) view.findViewById(ru.quavinia.android.R.id.avatar);
        nameView = (TextView) view.findViewById(ru.quavinia.android.R.id.name);
        cityView = (TextView) view.findViewById(ru.quavinia.android.R.id.city);
        messageView = (TextView) view.findViewById(ru.quavinia.android.R.id.message);
        timeView = (TextView) view.findViewById(ru.quavinia.android.R.id.time);
        deleteButton = (Button) view.findViewById(ru.quavinia.android.R.id.delete);
        deleteTextButton = (Button) view.findViewById(ru.quavinia.android.R.id.delete_text);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is set up here, before the dialog gets its content view, and the rounded
        // drawable replaces the default dialog background.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        Bundle args = getArguments();
        final Gift gift = args.getParcelable("gift");
        boolean isEditable = args.getBoolean("is_editable");

        // Computed once from UserUtil.isActive(gift.getPhotos()) and used twice below: it gates
        // the avatar click and chooses how the name line is styled.
        final boolean isNotDeletedOrBanned = UserUtil.isActive(gift.getPhotos());

        closeView.setOnClickListener(view1 -> GiftDialogFragment.this.dismiss());

        // The value from getTitle() is loaded as an image into the gift view.
        GlideApp.with(getContext())
                .load(gift.getTitle())
                .into(giftImage);

        // With no avatar URL, a local placeholder chosen by UserUtil from getFooter() is used and
        // no network load starts.
        if (TextUtils.isEmpty(gift.getAvatarUrl())) {
            avatarImage.setImageResource(UserUtil.getAvatarPlaceholder(gift.getFooter()));
        } else {
            GlideApp.with(getContext())
                    .asBitmap()
                    .apply(RequestOptions.circleCropTransform())
                    .transition(BitmapTransitionOptions.withCrossFade())
                    .load(gift.getAvatarUrl())
                    .placeholder(R.drawable.ph_avatar_small)
                    .into(avatarImage);
        }
        // If the flag is true and the sender name is non-empty, the profile screen opens. If the
        // flag is true and the name is empty, nothing happens. If the flag is false, an error
        // toast is shown.
        avatarImage.setOnClickListener(view1 -> {
            if (isNotDeletedOrBanned) {
                if (!TextUtils.isEmpty(gift.getSenderName())) {
                    ProfileAlienActivity.start(getContext(), gift.getSenderName(), null, null);
                }
            } else {
                ToastHelper.showError(GiftDialogFragment.this.getActivity(), R.string.notify_deleted);
            }
        });

        // The name line is getCardUrl() plus the price when it is positive. For example "Anna"
        // with price 25 gives "Anna, 25", and a price of 0 gives just "Anna". When the flag is
        // false, the text is greyed and struck through; otherwise the strike flag is cleared.
        if (!TextUtils.isEmpty(gift.getCardUrl())) {
            StringBuilder nameBuilder = new StringBuilder(gift.getCardUrl());
            if (gift.getPrice() > 0) {
                nameBuilder.append(", ");
                nameBuilder.append(String.valueOf(gift.getPrice()));
            }
            nameView.setText(nameBuilder.toString());
            if (isNotDeletedOrBanned) {
                nameView.setPaintFlags(nameView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                nameView.setTextColor(getResources().getColor(R.color.text_color4));
                nameView.setPaintFlags(nameView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
        } else {
            // An empty card value means the sender is hidden, so a fixed string is shown in place
            // of a name.
            nameView.setText(R.string.user_decide_to_be_hidden);
        }

        // The city line and the message collapse to GONE when empty, so they leave no blank gap.
        cityView.setVisibility(TextUtils.isEmpty(gift.getImageUrl()) ? View.GONE : View.VISIBLE);
        cityView.setText(gift.getImageUrl());

        messageView.setVisibility(TextUtils.isEmpty(gift.getText()) ? View.GONE : View.VISIBLE);
        messageView.setText(gift.getText());

        // The time appears only when a date exists, formatted by TimeUtils.
        if (gift.getDate() != null) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(TimeUtils.formatTime(getContext(), gift.getDate()));
        } else {
            timeView.setVisibility(View.GONE);
        }

        // In editable mode the gift delete button is always shown, while the message delete button
        // shows only when there is message text. In read-only mode both are hidden.
        if (isEditable) {
            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(view1 -> {
                if (actionListener != null) {
                    actionListener.onGiftDeleteClicked(gift);
                }
            });
            deleteTextButton.setVisibility(TextUtils.isEmpty(gift.getText()) ? View.GONE : View.VISIBLE);
            deleteTextButton.setOnClickListener(view1 -> {
                if (actionListener != null) {
                    actionListener.onMessageDeleteClicked(gift);
                }
            });
        } else {
            deleteButton.setVisibility(View.GONE);
            deleteTextButton.setVisibility(View.GONE);
        }
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Relies on the views cached in onCreateView. It hides the message together with its delete
     * button so that no button is left for an absent message.
     */
    public void hideMessage() {
        messageView.setVisibility(View.GONE);
        deleteTextButton.setVisibility(View.GONE);
    }

    /**
     * Слушатель действий с подарком в диалоге.
     */
    public interface ActionListener {

        /**
         * Удаление подарка.
         *
         * @param gift - подарок.
         */
        void onGiftDeleteClicked(Gift gift);

        /**
         * Удаление сообщения подарка.
         *
         * @param gift - подарок.
         */
        void onMessageDeleteClicked(Gift gift);

    }

}
