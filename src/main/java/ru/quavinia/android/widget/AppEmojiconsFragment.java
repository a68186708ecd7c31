/*
 * Customises a third-party emoji picker fragment after the base class has built its view.
 * onViewCreated finds the base layout's views by id, resizes the tab row, and puts a code-built
 * sticker button at its front. It hides the recents tab, re-skins the category tabs and backspace,
 * and moves the stored recent page off index 0. A click on the sticker button goes to the listener
 * that onAttach takes from the parent fragment, so the fragment must be attached before its view
 * is clicked.
 */
package ru.quavinia.android.widget;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.rockerhieu.emojicon.EmojiconRecentsManager;
import com.rockerhieu.emojicon.EmojiconsFragment;

import ru.open24.android.R;

public class AppEmojiconsFragment extends EmojiconsFragment {
    /**
     * The flag is kept in the arguments bundle under the key "useSystemDefaults" rather than in a
     * field, because Android keeps fragment arguments when it recreates the fragment.
     */
    public static AppEmojiconsFragment newInstance(boolean useSystemDefaults) {
        AppEmojiconsFragment emojiconsFragment = new AppEmojiconsFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("useSystemDefaults", useSystemDefaults);
        emojiconsFragment.setArguments(bundle);
        return emojiconsFragment;
    }

    public interface OnEmojiClickListener {
        void onStickerClick(View view);
    }

    /**
     * Created in onViewCreated and passed as the view argument of onStickerClick.
     */
    private ImageView stickerButton;

    private OnEmojiClickListener emojiClickListener;

    /**
     * The listener is set only when getParentFragment() implements OnEmojiClickListener. Otherwise it stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (getParentFragment() instanceof OnEmojiClickListener) {
            try {
                emojiClickListener = (OnEmojiClickListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().toString() + "must implement OnEmojiClickListener");
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        rootView.setBackgroundResource(R.color.bg_stickers);
        // View ids come from ru.quavinia.android.R, while drawables, colors and dimens come from
        // ru.open24.android.R. Each lookup must use its own class.
        LinearLayout tabs = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab);
        // The cast requires the tab row's parent to be a RelativeLayout. The row's height becomes
        // the base_45dp dimension in whole pixels, and the same size is used for the sticker
        // button below.
        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) tabs.getLayoutParams();
        lps.height = (int) getResources().getDimensionPixelSize(R.dimen.base_45dp);
        tabs.setLayoutParams(lps);

        // Built in code because the base layout has no sticker tab. CENTER scaling draws the icon
        // at its own size in the middle of the 45dp square.
        stickerButton = new ImageView(getContext());
        stickerButton.setScaleType(ImageView.ScaleType.CENTER);
        stickerButton.setOnClickListener(view -> {
            emojiClickListener.onStickerClick(stickerButton);
        });

        LinearLayout.LayoutParams lpstickerRbuttonone = new LinearLayout.LayoutParams(
                (int) getResources().getDimensionPixelSize(R.dimen.base_45dp),
                (int) getResources().getDimensionPixelSize(R.dimen.base_45dp));

        stickerButton.setImageResource(R.drawable.ic_sticker);

        // Index 0 puts the sticker button before every tab that the base layout declares.
        tabs.addView(stickerButton, 0, lpstickerRbuttonone);

        // Only hidden with GONE, not removed, so the view still exists under its id and takes no
        // space in the row.
        ImageButton pageRecents = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_0_recents);
        pageRecents.setVisibility(View.GONE);

        ImageButton imageButton = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_1_people);
        // Each category tab gets a vector icon, built with a null theme so no theme attributes are
        // resolved, and the shared selector_sticker background. The same three steps repeat for
        // each tab id.
        imageButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_people, null));
        imageButton.setBackgroundResource(R.drawable.selector_sticker);

        imageButton = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_2_nature);
        imageButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_nature, null));
        imageButton.setBackgroundResource(R.drawable.selector_sticker);

        imageButton = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_3_objects);
        imageButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_objects, null));
        imageButton.setBackgroundResource(R.drawable.selector_sticker);

        imageButton = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_4_cars);
        imageButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_places, null));
        imageButton.setBackgroundResource(R.drawable.selector_sticker);

        imageButton = rootView.findViewById(ru.quavinia.android.R.id.emojis_tab_5_punctuation);
        imageButton.setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_emoji_symbols, null));
        imageButton.setBackgroundResource(R.drawable.selector_sticker);

        ImageButton backspace = rootView.findViewById(ru.quavinia.android.R.id.emojis_backspace);
        backspace.setBackgroundResource(R.drawable.selector_sticker);
        // MULTIPLY tints the backspace icon by multiplying its pixels with the bg_sticky_header
        // color.
        backspace.setColorFilter(ContextCompat.getColor(backspace.getContext(), R.color.bg_sticky_header), PorterDuff.Mode.MULTIPLY);

        EmojiconRecentsManager manager = EmojiconRecentsManager.getInstance(getContext());
        // Page 0 lines up with the emojis_tab_0_recents tab hidden above. A stored value of 0 is
        // changed to 1, the people tab, and any other stored page is left alone.
        if (manager.getRecentPage() == 0) {
            manager.setRecentPage(1);
        }
    }
}
