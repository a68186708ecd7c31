/*
 * Binds the three views of a folder row onto a FolderHolder and later clears them. inject finds
 * each id in the source view through the ButterKnife finder, casting where the field needs a
 * narrower type. reset nulls the same three fields.
 */
package ru.quavinia.android.fragments;

import android.view.View;

import butterknife.ButterKnife;

import ru.quavinia.android.R;

public class MessagesContactsFragment$FolderHolder$$ViewInjector<T extends MessagesContactsFragment.FolderHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.folder_name_view, "field 'folderName'");
    target.folderName = finder.castView(view, R.id.folder_name_view, "field 'folderName'");
    target.messageIndicator = finder.findRequiredView(source, R.id.message_indicator, "field 'folderMessageInd'");
    view = finder.findRequiredView(source, R.id.folder_edit_img, "field 'folderEditButton'");
    target.editButton = finder.castView(view, R.id.folder_edit_img, "field 'folderEditButton'");
  }

  @Override public void reset(T target) {
    target.folderName = null;
    target.messageIndicator = null;
    target.editButton = null;
  }
}
