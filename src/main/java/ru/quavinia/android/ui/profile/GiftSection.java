/*
 * Holds the received gifts and decides from them and the viewer which rows are shown. setGifts and
 * removeGift change the list and then call updateState, which sets the section's state and
 * visibility. The footer and the empty row both bind the same "choose a gift" row, so with canSend
 * it appears once. It is the empty row when there are no gifts and follows the gifts otherwise.
 */
package ru.quavinia.android.ui.profile;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.object.Gift;
import ru.quavinia.android.object.User;
import ru.quavinia.android.widget.Section;
import ru.open24.android.R;

/**
 * Gifts the user received, two per row. Other users' profiles also offer to send one; an own
 * profile without gifts hides the block.
 */
public class GiftSection extends Section {

    /**
     * The send row calls onEmptyClick, and each gift row calls onGiftClick with its gift.
     */
    public interface GiftOnClickListener {
        void onEmptyClick();

        void onGiftClick(Gift gift);
    }

    private final boolean own;
    private final GiftOnClickListener listener;
    private List<Gift> gifts = new ArrayList<>();
    private boolean canSend;

    public GiftSection(boolean own, GiftOnClickListener listener) {
        this.own = own;
        this.listener = listener;
    }

    /**
     * user: the profile's owner; a gift can be offered only once it is known.
     */
    public void setGifts(List<Gift> gifts, User user) {
        // The list is copied, so removeGift never changes the caller's list.
        this.gifts = gifts == null ? new ArrayList<>() : new ArrayList<>(gifts);
        // For example, own=false with a known user gives canSend true, while an own profile or a
        // null user gives false.
        canSend = !own && user != null;
        updateState();
    }

    public void removeGift(Gift gift) {
        // Removes only the first gift whose id matches. If none matches, the list is unchanged but
        // the state is still recomputed.
        for (int i = 0; i < gifts.size(); i++) {
            if (gifts.get(i).getId() == gift.getId()) {
                gifts.remove(i);
                break;
            }
        }
        updateState();
    }

    private void updateState() {
        setState(gifts.isEmpty() ? State.EMPTY : State.ITEM);
        // For example, an own profile with no gifts is hidden, while another user's profile with
        // no gifts stays visible so that the send row shows.
        setVisible(!gifts.isEmpty() || canSend);
    }

    @Override
    public boolean isFullSpan(int index) {
        return false;
    }

    @Override
    public int getItemCount() {
        return gifts.size();
    }

    @Override
    public int getItemResId() {
        return android.R.layout.activity_list_item;
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionViewHolder h = (SectionViewHolder) holder;
        Gift gift = gifts.get(position);
        h.text1.setText(gift.getTitle());
        GlideApp.with(h.icon.getContext()).load(gift.getImageUrl()).into(h.icon);
        h.setAction(() -> listener.onGiftClick(gift));
    }

    @Override
    public int getFooterResId() {
        // With canSend and, say, three gifts, the send row is the footer. With no gifts the empty
        // row shows it instead, so the footer returns 0 and the row is never doubled.
        return canSend && !gifts.isEmpty() ? android.R.layout.simple_list_item_1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder createFooterViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindFooterViewHolder(RecyclerView.ViewHolder holder) {
        bindSendRow(holder);
    }

    @Override
    public int getEmptyResId() {
        return android.R.layout.simple_list_item_1;
    }

    @Override
    public RecyclerView.ViewHolder createEmptyViewHolder(View view) {
        return new SectionViewHolder(view);
    }

    @Override
    public void bindEmptyViewHolder(RecyclerView.ViewHolder holder) {
        bindSendRow(holder);
    }

    private void bindSendRow(RecyclerView.ViewHolder holder) {
        SectionViewHolder h = (SectionViewHolder) holder;
        h.text1.setText(R.string.choose_a_gift);
        h.setAction(listener::onEmptyClick);
    }
}
