/*
 * Hosts AttachFileFragment for a contact passed in the intent, titled with the attach_file string.
 * startAttach launches it for result from a fragment, so the uploaded message returns to that
 * fragment's onActivityResult.
 */
package ru.quavinia.android.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ChatAttachFileActivity extends BaseActivity {
    public static void startAttach(Fragment fragment, String contact, int requestCode) {
        final Intent intent = new Intent(fragment.getContext(), ChatAttachFileActivity.class)
                .putExtra("contact", contact);
        // The caller's requestCode comes back with the result, so the caller can match it.
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected String getScreenTitle() {
        return getString(R.string.attach_file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity keeps its restored fragment.
        if (savedInstanceState != null) return;
        String contact = getIntent().getStringExtra("contact");
        // A missing "contact" extra passes null to the fragment, which then sends a null contact
        // with the upload.
        getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, AttachFileFragment.newInstance(contact)).commit();
    }
}
