/*
 * Fills the view fields of a MenuFragment from its inflated hierarchy and later clears them, as
 * that fragment's ButterKnife injector. inject() looks up each id with findRequiredView, which
 * throws with the quoted field description when the id is absent. It then either stores the plain
 * View or casts it to the field's declared type through castView. reset() sets the same twenty-one
 * fields back to null, so the fragment stops holding views once its hierarchy is released.
 */
package ru.quavinia.android.ui.menu;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

/**
 * Binds each MenuFragment view field to its id in the inflated layout. The ids come from
 * ru.quavinia.android.R, while the layout is inflated through ru.open24.android.R.
 */
public class MenuFragment$$ViewInjector<T extends MenuFragment> implements ButterKnife.Injector<T> {
    /**
     * Called with the fragment's root view as source, so every id must exist in that layout.
     * Binding stops at the first missing id with an exception, and any fields after it stay unset.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.block_confirm_email, "field 'confirmEmailPanel'");
        // Three fields (confirmEmailPanel, infoDivider and extendVip) are declared as plain View,
        // so they take the found view without a castView step.
        target.confirmEmailPanel = view;
        view = finder.findRequiredView(source, R.id.info_divider, "field 'infoDivider'");
        target.infoDivider = view;
        view = finder.findRequiredView(source, R.id.contest, "field 'competition'");
        // castView casts to the field's declared type, TextView here. If the view has another
        // type, it reports the id and field description instead of a bare ClassCastException.
        target.competition = finder.castView(view, R.id.contest, "field 'competition'");
        view = finder.findRequiredView(source, R.id.my_account, "field 'myProfile'");
        target.myProfile = finder.castView(view, R.id.my_account, "field 'myProfile'");
        view = finder.findRequiredView(source, R.id.search, "field 'search'");
        target.search = finder.castView(view, R.id.search, "field 'search'");
        view = finder.findRequiredView(source, R.id.guests, "field 'guests'");
        target.guests = finder.castView(view, R.id.guests, "field 'guests'");
        view = finder.findRequiredView(source, R.id.menu_guests_counter, "field 'guestsCounter'");
        // The badge views are bound next to their rows; MenuFragment.showCounter later shows or
        // hides exactly these views.
        target.guestsCounter = finder.castView(view, R.id.menu_guests_counter, "field 'guestsCounter'");
        view = finder.findRequiredView(source, R.id.blocked, "field 'blocked'");
        target.blocked = finder.castView(view, R.id.blocked, "field 'blocked'");
        view = finder.findRequiredView(source, R.id.help, "field 'support'");
        target.support = finder.castView(view, R.id.help, "field 'support'");
        view = finder.findRequiredView(source, R.id.messages, "field 'messages'");
        target.messages = finder.castView(view, R.id.messages, "field 'messages'");
        view = finder.findRequiredView(source, R.id.menu_messages_counter, "field 'messageCounter'");
        target.messageCounter = finder.castView(view, R.id.menu_messages_counter, "field 'messageCounter'");
        view = finder.findRequiredView(source, R.id.settings, "field 'settings'");
        target.settings = finder.castView(view, R.id.settings, "field 'settings'");
        view = finder.findRequiredView(source, R.id.favorites, "field 'favorites'");
        target.favorites = finder.castView(view, R.id.favorites, "field 'favorites'");
        view = finder.findRequiredView(source, R.id.notifications, "field 'notifications'");
        target.notifications = finder.castView(view, R.id.notifications, "field 'notifications'");
        view = finder.findRequiredView(source, R.id.menu_notifications_counter, "field 'notificationsCounter'");
        target.notificationsCounter = finder.castView(view, R.id.menu_notifications_counter, "field 'notificationsCounter'");
        view = finder.findRequiredView(source, R.id.rating_up, "field 'ratingUp'");
        target.ratingUp = finder.castView(view, R.id.rating_up, "field 'ratingUp'");
        view = finder.findRequiredView(source, R.id.my_rating_up, "field 'myRatingUp'");
        target.myRatingUp = finder.castView(view, R.id.my_rating_up, "field 'myRatingUp'");
        view = finder.findRequiredView(source, R.id.extend_vip, "field 'extendVip'");
        target.extendVip = view;
        view = finder.findRequiredView(source, R.id.my_extend_vip, "field 'myExtendVip'");
        target.myExtendVip = finder.castView(view, R.id.my_extend_vip, "field 'myExtendVip'");
        view = finder.findRequiredView(source, R.id.cash, "field 'cash'");
        target.cash = finder.castView(view, R.id.cash, "field 'cash'");
        view = finder.findRequiredView(source, R.id.cash_counter, "field 'cashCounter'");
        target.cashCounter = finder.castView(view, R.id.cash_counter, "field 'cashCounter'");
    }

    /**
     * Nulls every field that inject() set, in the same order. MenuFragment.onDestroyView reaches
     * this through ButterKnife.reset, so until the next inject any use of these fields finds null.
     */
    @Override public void reset(T target) {
        target.confirmEmailPanel = null;
        target.infoDivider = null;
        target.competition = null;
        target.myProfile = null;
        target.search = null;
        target.guests = null;
        target.guestsCounter = null;
        target.blocked = null;
        target.support = null;
        target.messages = null;
        target.messageCounter = null;
        target.settings = null;
        target.favorites = null;
        target.notifications = null;
        target.notificationsCounter = null;
        target.ratingUp = null;
        target.myRatingUp = null;
        target.extendVip = null;
        target.myExtendVip = null;
        target.cash = null;
        target.cashCounter = null;
    }
}
