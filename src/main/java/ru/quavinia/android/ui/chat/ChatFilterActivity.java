/*
 * Screen titled with the chat filter string that hosts ChatFilterFragment in its content
 * container.
 */
package ru.quavinia.android.ui.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import ru.quavinia.android.ui.common.BaseActivity;
import ru.open24.android.R;

public class ChatFilterActivity extends BaseActivity {
    @Override
    protected String getScreenTitle() {
        return getString(R.string.chat_filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null only on a fresh start; after recreation the fragment manager restores the existing
        // fragment, so adding another would duplicate it.
        if (savedInstanceState == null) {
            Fragment filterFragment = ChatFilterFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(ru.quavinia.android.R.id.content, filterFragment).commit();
        }
    }
}
