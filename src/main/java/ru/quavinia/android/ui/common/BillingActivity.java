/*
 * Passes results with request code 10001 on to the fragment in the content container, after the
 * usual handling; other codes get only the superclass handling.
 */
package ru.quavinia.android.ui.common;

import android.content.Intent;
import android.support.v4.app.Fragment;

import ru.quavinia.android.R;

public abstract class BillingActivity extends BaseActivity {


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 10001){
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
            if (f != null) f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
