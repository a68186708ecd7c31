/*
 * Binds SendGiftFragment's view fields and listeners from a root view for ButterKnife.
 * ButterKnife.inject in the fragment's onCreateView calls inject, which looks up six views by id,
 * casts them into the fragment's package-private fields, and hooks the send button and the message
 * editor to fragment methods. reset, called through ButterKnife.reset in onDestroyView, clears
 * those fields again.
 */
package ru.quavinia.android.ui.gift;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class SendGiftFragment$$ViewInjector<T extends SendGiftFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout. The description string names
    // the field in that error.
    target.giftChoice = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_gift, "field 'giftChoice'"), R.id.user_gift, "field 'giftChoice'");
    view = (View) finder.findRequiredView(source, R.id.send_gift, "field 'sendGiftButton' and method 'trySendGift'");
    target.sendGiftButton = (Button) finder.castView(view, R.id.send_gift, "field 'sendGiftButton'");
    // ButterKnife's debouncing listener drops rapid repeat clicks before it calls trySendGift.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.trySendGift();
        }
      });
    target.giftVisible = (CheckBox) finder.castView((View) finder.findRequiredView(source, R.id.gift_visible, "field 'giftVisible'"), R.id.gift_visible, "field 'giftVisible'");
    // The editor listener forwards only the key event. Its return value, which the fragment sets
    // to true, tells the TextView the action was handled.
    view = (View) finder.findRequiredView(source, R.id.gift_message, "field 'giftMessage' and method 'onEditorMessageAction'");
    target.giftMessage = (EditText) finder.castView(view, R.id.gift_message, "field 'giftMessage'");
    ((TextView) view).setOnEditorActionListener(
      new TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
          return target.onEditorMessageAction(event);
        }
      });
    target.userAvatarView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'userAvatarView'"), R.id.user_avatar, "field 'userAvatarView'");
    target.giftsGrid = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.asset_grid, "field 'giftsGrid'"), R.id.asset_grid, "field 'giftsGrid'");
  }

  /**
   * Nulls the same six fields so the fragment stops referring to a destroyed view tree. The
   * listeners stay on the views themselves.
   */
  @Override public void reset(T target) {
    target.giftChoice = null;
    target.sendGiftButton = null;
    target.giftVisible = null;
    target.giftMessage = null;
    target.userAvatarView = null;
    target.giftsGrid = null;
  }
}
