/*
 * Keeps a folder row's name, edit button and message indicator views, which ButterKnife.inject
 * fills from the given view during construction.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FolderViewHolder {
    public TextView folderName;
    public ImageView folderEditButton;
    public View messageIndicator;

    public FolderViewHolder(View view) {
        ButterKnife.inject(this, view);
    }
}
