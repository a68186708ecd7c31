/*
 * Binds the buy-coins layout's views to the package-private fields of BuyCoinsFragment through
 * ButterKnife, and later clears them. inject looks up each id with findRequiredView, so a layout
 * that lacks any of these ids fails during inject rather than on first use, and castView narrows
 * each view to its field's type. reset nulls the same fields so the fragment no longer holds views
 * after teardown.
 */
package ru.quavinia.android.ui.wallet;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

/**
 * The type parameter lets the same injector fill a BuyCoinsFragment or any subclass of it, since
 * every field it writes is declared on BuyCoinsFragment.
 */
public class BuyCoinsFragment$$ViewInjector<T extends BuyCoinsFragment> implements ButterKnife.Injector<T> {
  /**
   * source is the inflated root view that BuyCoinsFragment passes to ButterKnife.inject in
   * onCreateView, and every id below is resolved inside it.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // contentView and progressView keep the plain View type, so they need no cast;
    // setProgressVisible switches between these two.
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progressView = view;
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.bonus_layout, "field 'bonusLayout'");
    target.bonusLayout = view;
    view = finder.findRequiredView(source, R.id.bonus_image, "field 'bonusImage'");
    target.bonusImage = finder.castView(view, R.id.bonus_image, "field 'bonusImage'");
    view = finder.findRequiredView(source, R.id.bonus, "field 'bonus'");
    target.bonus = finder.castView(view, R.id.bonus, "field 'bonus'");
    view = finder.findRequiredView(source, R.id.buy_other, "field 'buyOther'");
    target.buyOther = finder.castView(view, R.id.buy_other, "field 'buyOther'");
    // The five buy buttons are bound to their own fields here and again into paymentButtons below,
    // so each button can be reached both ways.
    view = finder.findRequiredView(source, R.id.buy_100_coins, "field 'coins100'");
    target.coins100Button = finder.castView(view, R.id.buy_100_coins, "field 'coins100'");
    view = finder.findRequiredView(source, R.id.buy_200_coins, "field 'coins200'");
    target.coins200Button = finder.castView(view, R.id.buy_200_coins, "field 'coins200'");
    view = finder.findRequiredView(source, R.id.buy_300_coins, "field 'coins300'");
    target.coins300Button = finder.castView(view, R.id.buy_300_coins, "field 'coins300'");
    view = finder.findRequiredView(source, R.id.buy_500_coins, "field 'coins500'");
    target.coins500Button = finder.castView(view, R.id.buy_500_coins, "field 'coins500'");
    view = finder.findRequiredView(source, R.id.coins_count, "field 'coinsCount'");
    target.coinsCount = finder.castView(view, R.id.coins_count, "field 'coinsCount'");
    view = finder.findRequiredView(source, R.id.buy_1000_coins, "field 'coins1000'");
    target.coins1000Button = finder.castView(view, R.id.buy_1000_coins, "field 'coins1000'");
    view = finder.findRequiredView(source, R.id.bonus_left, "field 'bonusLeftView'");
    target.bonusLeftView = finder.castView(view, R.id.bonus_left, "field 'bonusLeftView'");
    view = finder.findRequiredView(source, R.id.you_have_coins, "field 'yourCoinsNumber'");
    target.yourCoinsNumber = finder.castView(view, R.id.you_have_coins, "field 'yourCoinsNumber'");
    view = finder.findRequiredView(source, R.id.label_hours, "field 'labelHours'");
    target.labelHours = finder.castView(view, R.id.label_hours, "field 'labelHours'");
    view = finder.findRequiredView(source, R.id.hour_hi, "field 'hourHi'");
    target.hourHi = finder.castView(view, R.id.hour_hi, "field 'hourHi'");
    view = finder.findRequiredView(source, R.id.hour_lo, "field 'hourLo'");
    target.hourLo = finder.castView(view, R.id.hour_lo, "field 'hourLo'");
    view = finder.findRequiredView(source, R.id.label_minutes, "field 'labelMinutes'");
    target.labelMinutes = finder.castView(view, R.id.label_minutes, "field 'labelMinutes'");
    view = finder.findRequiredView(source, R.id.minutes_hi, "field 'minutesHi'");
    target.minutesHi = finder.castView(view, R.id.minutes_hi, "field 'minutesHi'");
    view = finder.findRequiredView(source, R.id.minutes_lo, "field 'minutesLo'");
    target.minutesLo = finder.castView(view, R.id.minutes_lo, "field 'minutesLo'");
    view = finder.findRequiredView(source, R.id.seconds_hi, "field 'secondsHi'");
    target.secondsHi = finder.castView(view, R.id.seconds_hi, "field 'secondsHi'");
    view = finder.findRequiredView(source, R.id.seconds_lo, "field 'secondsLo'");
    target.secondsLo = finder.castView(view, R.id.seconds_lo, "field 'secondsLo'");
    // The order of this list matters: bindCoinButtons writes coin variant i onto
    // paymentButtons.get(i), so the 100, 200, 300, 500, 1000 order decides which variant each
    // button shows; index 3 is the 500 button. The entries come from the same ids as the single
    // button fields.
    target.paymentButtons = ButterKnife.Finder.listOf((android.widget.Button) finder.findRequiredView(source, R.id.buy_100_coins, "field 'paymentButtons'"), (android.widget.Button) finder.findRequiredView(source, R.id.buy_200_coins, "field 'paymentButtons'"), (android.widget.Button) finder.findRequiredView(source, R.id.buy_300_coins, "field 'paymentButtons'"), (android.widget.Button) finder.findRequiredView(source, R.id.buy_500_coins, "field 'paymentButtons'"), (android.widget.Button) finder.findRequiredView(source, R.id.buy_1000_coins, "field 'paymentButtons'"));
  }

  /**
   * ButterKnife.reset(this) in the fragment's onDestroy leads here; it nulls every field that
   * inject set, including the button list, so later access to them finds null.
   */
  @Override public void reset(T target) {
    target.contentView = null;
    target.progressView = null;
    target.image = null;
    target.bonusLayout = null;
    target.bonusImage = null;
    target.bonus = null;
    target.buyOther = null;
    target.coins100Button = null;
    target.coins200Button = null;
    target.coins300Button = null;
    target.coins500Button = null;
    target.coinsCount = null;
    target.coins1000Button = null;
    target.bonusLeftView = null;
    target.yourCoinsNumber = null;
    target.labelHours = null;
    target.hourHi = null;
    target.hourLo = null;
    target.labelMinutes = null;
    target.minutesHi = null;
    target.minutesLo = null;
    target.secondsHi = null;
    target.secondsLo = null;
    target.paymentButtons = null;
  }
}
