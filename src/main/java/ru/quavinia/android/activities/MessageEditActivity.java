/*
 * Unpacks the Message parcel from the launching intent and hands it to MessagesMessageEditFragment
 * in R.id.content; the activity itself only supplies the title.
 */
package ru.quavinia.android.activities;

import android.os.Bundle;

import ru.quavinia.android.fragments.MessagesMessageEditFragment;
import ru.quavinia.android.object.Message;
import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

/**
 * Edits the chat message in the "message" extra; the fragment returns RESULT_OK with "id" and
 * "text".
 */
public class MessageEditActivity extends BaseActivity {

    @Override
    protected String getScreenTitle() {
        return getString(R.string.edit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on first creation only; on recreation the restored fragment is kept rather than
        // rebuilt from the intent.
        if (savedInstanceState == null) {
            Message message = getIntent().getParcelableExtra("message");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, MessagesMessageEditFragment.newInstance(message))
                    .commit();
        }
    }
}
