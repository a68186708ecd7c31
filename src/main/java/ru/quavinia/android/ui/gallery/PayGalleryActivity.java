/*
 * Billing screen that hosts PayGalleryFragment in its content container under the submit_photos
 * title. It ties the shared BillingModule instance to its own lifecycle, calling ensureHelper on
 * every resume and dispose when the activity is destroyed.
 */
package ru.quavinia.android.ui.gallery;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import ru.quavinia.android.billing.BillingModule;
import ru.quavinia.android.ui.common.BillingActivity;
import ru.open24.android.R;

public class PayGalleryActivity extends BillingActivity {

	/**
	 * Builds the intent from the fragment's context and launches the activity through the
	 * fragment.
	 */
	public static void start(final Fragment context) {
		context.startActivity(new Intent(context.getContext(), PayGalleryActivity.class));
	}

	@Override
	protected String getScreenTitle() {
		return getString(R.string.submit_photos);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Crashlytics.log(Log.ERROR, "BillingModule", "Start PayGallery page");
		// This runs on every creation, including recreation from saved state, so a new fragment
		// instance replaces any fragment that was restored.
		getSupportFragmentManager().beginTransaction().replace(ru.quavinia.android.R.id.content, PayGalleryFragment.newInstance()).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BillingModule.getInstance().dispose();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BillingModule.getInstance().ensureHelper();
	}
}
