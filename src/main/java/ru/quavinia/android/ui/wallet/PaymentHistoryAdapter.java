/*
 * Turns a list of CashHistory records into RecyclerView rows. It is also the callback the fragment
 * gives to SectionItemDecorator, through StickyTimeAdapter, for the day headers. Rows live in the
 * inherited items list, which starts as the list given to the constructor and grows only through
 * addItems. Each addItems call notifies a full data change. A section starts at position 0 and
 * wherever an item's day start differs from the previous item's. The section key is the formatted
 * date of that day.
 */
package ru.quavinia.android.ui.wallet;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.quavinia.android.model.cash.CashHistory;
import ru.quavinia.android.ui.common.StickyTimeAdapter;
import ru.quavinia.android.utils.TimeUtils;
import ru.open24.android.R;

class PaymentHistoryAdapter extends StickyTimeAdapter {
  private final Context context;

  PaymentHistoryAdapter(Context context, ArrayList<CashHistory> images) {
    this.context = context;
    // The list passed in becomes the backing list itself, so later additions go into that same
    // ArrayList.
    items = images;
  }

  @Override
  public int getItemCount() {
    if (items == null) {
      return 0;
    }
    return items.size();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemView(parent, viewType);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    bindItem((ViewHolder) viewHolder, position);
  }

  @Override
  public boolean isSectionStart(int position) {
    if (position == 0) {
      return true;
    }

    // Compares start-of-day millis, so payments on the same day group together whatever their
    // time. For example, entries at 09:00 and 18:00 share one day start and form one section.
    if (getHistoryItem(position).getDayStartMillis() != getHistoryItem(position - 1).getDayStartMillis()) {
      return true;
    } else {
      return false;
    }
  }

  @Override
  public Object getSectionKey(int position) {
    return getHeaderText(position);
  }

  public CharSequence getHeaderText(int position) {
    CashHistory user = getHistoryItem(position);
    return TimeUtils.formatDate(context, user.getDayStartMillis());
  }

  public void bindItem(ViewHolder viewHolder, int position) {
    viewHolder.bind(getHistoryItem(position));
  }

  public ViewHolder createItemView(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.list_item_cash_history, parent, false);
    return new ViewHolder(view);
  }

  public void addItems(List<CashHistory> images) {

    if (items == null) {
      // Only needed when items is null; the new list is sized to the incoming batch.
      items = new ArrayList<>(images.size());
    }

    items.addAll(images);
    notifyDataSetChanged();
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    private TextView payType;
    public TextView time;
    private TextView amount;

    public ViewHolder(View view) {
      super(view);
      payType = (TextView) view.findViewById(ru.quavinia.android.R.id.pay_type);
      time = (TextView) view.findViewById(ru.quavinia.android.R.id.time);
      amount = (TextView) view.findViewById(ru.quavinia.android.R.id.pay_amount);
    }

    public void bind(CashHistory item) {
      payType.setText(item.getDescription());
      time.setText(time.getContext().getString(R.string.format_at,
          TimeUtils.formatTime(item.getTimeMillis())));
      // Entries that are not cash show a fixed source label in text_color4 with no background,
      // instead of an amount.
      if (!item.getIsCashPay()) {
        amount.setText(R.string.buy_coins_app_source);
        amount.setTextColor(ContextCompat.getColor(amount.getContext(), R.color.text_color4));
        ViewCompat.setBackground(amount, null);
      } else {
        String money = item.getMoney().toString();
        // Cash entries get a sign prefix and a matching plus or minus background. For example, an
        // income with money 50 shows as "+ 50".
        String prefix = item.getIsIncome() ? "+ " : "- ";
        amount.setText(prefix + money);
        amount.setTextColor(ContextCompat.getColor(amount.getContext(), R.color.text_color5));
        int background = item.getIsIncome() ?
            R.drawable.bg_coin_history_plus : R.drawable.bg_coin_history_minus;
        ViewCompat.setBackground(amount, ContextCompat.getDrawable(amount.getContext(), background));
      }
    }
  }

  public CashHistory getHistoryItem(int position) {
    // Casts the inherited untyped item. getItem delegates here, so both ways of reading a row
    // return the same object.
    return (CashHistory) super.getItem(position);
  }

  @Override
  public Object getItem(int position) {
    return getHistoryItem(position);
  }
}
