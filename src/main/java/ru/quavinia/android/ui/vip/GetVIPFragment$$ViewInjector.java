/*
 * Binds GetVIPFragment's view fields to the views with matching ids in the given source and wires
 * the buy button to tryBuyVIP. reset nulls the same fields, so the fragment holds no views once
 * its view is gone. findRequiredView fails when an id is missing, so the layout must contain every
 * id looked up here.
 */
package ru.quavinia.android.ui.vip;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import ru.quavinia.android.R;

public class GetVIPFragment$$ViewInjector<T extends GetVIPFragment>
  implements ButterKnife.Injector<T>
{
  @Override
  public void inject(ButterKnife.Finder finder, final T target, Object source)
  {
    target.youReceive = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.label_you_receive, "field 'youReceive'"), R.id.label_you_receive, "field 'youReceive'"));
    // The buy_vip view is kept in a local because it is needed twice: it is cast into submitButton
    // and it is given the click listener.
    View view = (View)finder.findRequiredView(source, R.id.buy_vip, "field 'submitButton' and method 'tryBuyVIP'");
    target.submitButton = ((Button)finder.castView(view, R.id.buy_vip, "field 'submitButton'"));
    // The debouncing listener ignores further clicks until the main thread has run after the first
    // one, so a double tap does not call tryBuyVIP twice.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      @Override
      public void doClick(View clickedView)
      {
        target.tryBuyVIP();
      }
    });
    target.vipTitle = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.vip_title, "field 'vipTitle'"), R.id.vip_title, "field 'vipTitle'"));
    target.optionsSeek = ((SeekBar)finder.castView((View)finder.findRequiredView(source, R.id.up_count, "field 'optionsSeek'"), R.id.up_count, "field 'optionsSeek'"));
    target.timeLeft = ((TextView)finder.castView((View) finder.findRequiredView(source, R.id.time_left, "field 'timeLeft'"), R.id.time_left, "field 'timeLeft'"));
    target.description = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.pay_description, "field 'description'"), R.id.pay_description, "field 'description'"));
    // timeLeftTitle is bound as a plain View, so no cast is needed.
    target.timeLeftTitle = (View)finder.findRequiredView(source, R.id.time_left_label, "field 'timeLeftTitle'");
    target.currentMoneyAmount = ((TextView)finder.castView((View)finder.findRequiredView(source, R.id.current_money_amount, "field 'currentMoneyAmount'"), R.id.current_money_amount, "field 'currentMoneyAmount'"));
  }
  
  @Override
  public void reset(T target)
  {
    target.youReceive = null;
    target.submitButton = null;
    target.vipTitle = null;
    target.optionsSeek = null;
    target.timeLeft = null;
    target.description = null;
    target.timeLeftTitle = null;
    target.currentMoneyAmount = null;
  }
}
