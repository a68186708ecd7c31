/*
 * Binds the nine views of a contact row onto a ViewHolder and later clears them. inject asks the
 * ButterKnife finder for each required id in the source view and casts it to the field's declared
 * type. The quoted text passed with each id only labels that field in the error the finder raises
 * when a view is absent. reset nulls every field that inject set, so the holder no longer keeps
 * row views alive.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class MessagesContactsFragment$ViewHolder$$ViewInjector<T extends MessagesContactsFragment.ViewHolder> implements ButterKnife.Injector<T> {

  /**
   * Each findRequiredView result is held in the shared local view and cast in the very next call.
   * The order of the pairs follows the holder's fields and does not affect the result.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_avatar, "field 'avatar'");
    target.avatar = finder.castView(view, R.id.contact_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.contact_checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.contact_checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.contact_name_age, "field 'name_age'");
    target.nameAge = finder.castView(view, R.id.contact_name_age, "field 'name_age'");
    view = finder.findRequiredView(source, R.id.contact_last_seen, "field 'last_seen'");
    target.lastSeen = finder.castView(view, R.id.contact_last_seen, "field 'last_seen'");
    view = finder.findRequiredView(source, R.id.foregroundView, "field 'foregroundPanel'");
    target.foregroundPanel = finder.castView(view, R.id.foregroundView, "field 'foregroundPanel'");
    view = finder.findRequiredView(source, R.id.online_indicator, "field 'onlineIndicator'");
    target.onlineIndicator = finder.castView(view, R.id.online_indicator, "field 'onlineIndicator'");
    view = finder.findRequiredView(source, R.id.contact_count_unread, "field 'count_unread'");
    target.countUnread = finder.castView(view, R.id.contact_count_unread, "field 'count_unread'");
    view = finder.findRequiredView(source, R.id.block_action_button, "field 'blockedAction'");
    target.blockedAction = finder.castView(view, R.id.block_action_button, "field 'blockedAction'");
    view = finder.findRequiredView(source, R.id.favorite_action_button, "field 'favoriteAction'");
    target.favoriteAction = finder.castView(view, R.id.favorite_action_button, "field 'favoriteAction'");
  }

  /**
   * Sets to null exactly the nine fields that inject filled, so a reset holder keeps no references
   * to the old row.
   */
  @Override public void reset(T target) {
    target.avatar = null;
    target.checkbox = null;
    target.nameAge = null;
    target.lastSeen = null;
    target.foregroundPanel = null;
    target.onlineIndicator = null;
    target.countUnread = null;
    target.blockedAction = null;
    target.favoriteAction = null;
  }
}
