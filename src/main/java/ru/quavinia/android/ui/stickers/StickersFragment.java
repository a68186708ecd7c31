/*
 * Shows a sticker picker made of a category strip above a four-column grid. Sticker packs come
 * from the "stickersList" argument; each pack name becomes a category, and selecting one copies
 * the values of that pack's translations map into the grid's URL list. The parent fragment must
 * implement OnStickerClickListener. It receives emoticon clicks together with the category list
 * view, and sticker clicks with the image URL, which findStickerKey maps back to its key in the
 * selected pack.
 */
package ru.quavinia.android.ui.stickers;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.fragments.ProgressFragment;
import ru.quavinia.android.object.StickerMessage;
import ru.open24.android.R;

public class StickersFragment extends ProgressFragment {

    private RecyclerView categoryList;
    private RecyclerView stickerList;
    private StickersCategoryImagesAdapter categoryAdapter;
    private StickersImagesAdapter imagesAdapter;

    private OnStickerClickListener clickListener;

    /**
     * Index into stickerMessages; onCreateView selects it again each time the view is built.
     */
    private int selectedCategory = 0;

    private ArrayList<StickerMessage> stickerMessages = new ArrayList<>();
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> categoryNames = new ArrayList<>();

    public static StickersFragment newInstance(ArrayList<StickerMessage> stickersList) {
        final Bundle args = new Bundle();
        args.putParcelableArrayList("stickersList", stickersList);

        final StickersFragment fragment = new StickersFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Requires stickerMessages to hold an entry at position, because get throws otherwise; that
     * includes an empty pack list.
     */
    private void selectCategory(int position) {
        selectedCategory = position;
        categoryAdapter.setSelectedIndex(selectedCategory);
        HashMap<String, String> translations = stickerMessages.get(selectedCategory)
                .getTranslations();
        imageUrls.clear();
        // The values come in HashMap iteration order, so the grid order is not defined by how the
        // translations were inserted.
        imageUrls.addAll(translations.values());
        // The same imageUrls instance is handed to the adapter on each call and refilled in place.
        imagesAdapter.setUrls(imageUrls);
    }

    private void collectCategoryNames() {
        categoryNames.clear();
        for (StickerMessage stickerMessage : stickerMessages) {
            categoryNames.add(stickerMessage.getPackName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_stickers_view, container, false);
        // The fragment must be created through newInstance, or no arguments exist to read here.
        stickerMessages = getArguments().getParcelableArrayList("stickersList");
        collectCategoryNames();
        categoryList = (RecyclerView) v.findViewById(ru.quavinia.android.R.id.stickers_category_list_view);
        categoryAdapter = new StickersCategoryImagesAdapter(categoryNames, selectedCategory,
                new StickersCategoryImagesAdapter.StickerCategoryOnClickListener() {
                    @Override public void onEmoticonClick() {
                        clickListener.onEmoticonClick(categoryList);
                    }

                    @Override public void onCategoryClick(int position) {
                        selectCategory(position);
                    }
                });
        categoryList.setAdapter(categoryAdapter);
        categoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        stickerList = (RecyclerView) v.findViewById(ru.quavinia.android.R.id.stickers_list_view);
        imagesAdapter = new StickersImagesAdapter(new ArrayList<>());
        stickerList.setAdapter(imagesAdapter);
        stickerList.setLayoutManager(new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false));
        stickerList.setNestedScrollingEnabled(false);
        // Runs only after both adapters exist, since selectCategory updates both.
        selectCategory(selectedCategory);
        // The listener is bound by hand to the parent fragment, and only after imagesAdapter
        // exists, because the call sets the adapter's listener.
        onAttachFragment(getParentFragment());

        return v;
    }

    /**
     * A failed cast is rethrown with a message that names the fragment.
     */
    @Override public void onAttachFragment(Fragment fragment) {
        try {
            clickListener = (OnStickerClickListener) fragment;
            imagesAdapter.setClickListener(clickListener);
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    fragment.toString() + "must implement OnStickerClickListener");
        }
    }

    /**
     * Matches URLs without regard to case and does not stop at the first hit, so the last matching
     * entry in iteration order wins; returns an empty string when nothing matches.
     */
    public String findStickerKey(final String url) {
        String r = "";

        for (Map.Entry<String, String> stringStringEntry : stickerMessages.get(selectedCategory)
                .getTranslations()
                .entrySet()) {
            if (stringStringEntry.getValue().equalsIgnoreCase(url)) {
                r = stringStringEntry.getKey();
            }
        }

        return r;
    }

    @Override protected int getContentViewId() {
        return ru.quavinia.android.R.id.progress;
    }

    @Override protected int getProgressViewId() {
        return 0;
    }

    public interface OnStickerClickListener {
        void onEmoticonClick(View stickersByAd);

        void onStickerClick(String url);
    }
}
