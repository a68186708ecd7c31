/*
 * Builds a MessagesContactsFragment whose arguments are the launching intent's whole extras
 * bundle, so the fragment reads "folder" or "folderName" itself; the activity only derives the
 * title from the Folder.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import ru.quavinia.android.fragments.MessagesContactsFragment;
import ru.quavinia.android.object.Folder;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

/**
 * Contacts of one message folder: the "folder" extra (a Folder) or a "folderName" extra; the
 * inbox without either.
 */
public class MessagesContactsActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        Folder folder = getIntent().getParcelableExtra("folder");
        // Falls back to the common folder string when the "folder" extra is missing or has no
        // title, which includes launches that carry only "folderName".
        return folder != null && folder.getTitle() != null ? folder.getTitle() : getString(R.string.folder_common);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            MessagesContactsFragment fragment = new MessagesContactsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, fragment)
                    .commit();
        }
    }
}
