/*
 * Assigns FolderViewHolder's name text, edit image and message indicator views from the layout by
 * id through ButterKnife's Finder, and reset sets them back to null. The casts expect
 * folder_name_view to be a TextView and folder_edit_img an ImageView.
 */
package ru.quavinia.android.adapters.viewholders;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class FolderViewHolder$$ViewInjector<T extends FolderViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the layout; the quoted string names the field
    // in its error message.
    view = finder.findRequiredView(source, R.id.folder_name_view, "field 'folderName'");
    target.folderName = finder.castView(view, R.id.folder_name_view, "field 'folderName'");
    view = finder.findRequiredView(source, R.id.folder_edit_img, "field 'folderEditButton'");
    target.folderEditButton = finder.castView(view, R.id.folder_edit_img, "field 'folderEditButton'");
    view = finder.findRequiredView(source, R.id.message_indicator, "field 'folderMessageInd'");
    target.messageIndicator = view;
  }

  @Override public void reset(T target) {
    target.folderName = null;
    target.folderEditButton = null;
    target.messageIndicator = null;
  }
}
