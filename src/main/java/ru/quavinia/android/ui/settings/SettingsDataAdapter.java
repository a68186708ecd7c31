/*
 * Binds a list of SettingsData items to RecyclerView rows, showing each item's name and sending
 * row taps to a callback with the item and its position. The adapter keeps the list reference it
 * was given, not a copy, so changes to that list appear only after the caller notifies the
 * adapter.
 */
package ru.quavinia.android.ui.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ru.quavinia.android.object.SettingsData;
import ru.quavinia.android.utils.interfaces.OnRecyclerViewClickCallback;
import ru.open24.android.R;

public class SettingsDataAdapter extends RecyclerView.Adapter<SettingsDataAdapter.ViewHolder> {

    private final ArrayList<SettingsData> items;
    private final OnRecyclerViewClickCallback<SettingsData> clickCallback;

    public SettingsDataAdapter(
            ArrayList<SettingsData> items,
            OnRecyclerViewClickCallback<SettingsData> clickCallback) {
        this.clickCallback = clickCallback;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_settings_data, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind sets a fresh click listener, so a recycled row reports the item it now shows
        // rather than the one it showed before.
        holder.bind(items.get(position), position, clickCallback);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        public ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(ru.quavinia.android.R.id.settings_name_tv);
        }

        public void bind(SettingsData settingsData, int position, OnRecyclerViewClickCallback<SettingsData> callback) {
            nameText.setText(settingsData.name);
            // The position is captured when the row is bound; if items move without a rebind, the
            // callback still receives the earlier position.
            itemView.setOnClickListener(view -> callback.onItemClick(settingsData, position));
        }
    }
}
