/*
 * A bottom sheet for reporting a photo, where each of six buttons picks a report reason and sends
 * the report at once. A tap stores that button's UserPhotoReportType in reportType, tints the
 * button and calls sendAbuseReport(), which sends request 820 with the photo id and the reason's
 * numeric code. A successful reply shows a confirmation toast and finishes the host activity with
 * RESULT_OK; a custom error shows the server's message as a toast. The toolbar's close icon
 * dismisses the sheet.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.object.Photo;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class PhotosAbuseFragment extends BottomSheetDialogFragment {

    private String login;
    private Photo photo;
    Button pornButton;
    Button violenceButton;
    Button spamButton;
    Button alienPhotoButton;
    Button aloneChildrenButton;
    Button hasContactsButton;
    /**
     * Set by the tapped button just before sending. sendAbuseReport() reads it, so it must be set
     * before that method runs.
     */
    private UserPhotoReportType reportType;

    public static PhotosAbuseFragment newInstance(Photo photo, String login) {
        Bundle args = new Bundle();
        args.putParcelable("photo", photo);
        args.putString("login", login);

        PhotosAbuseFragment fragment = new PhotosAbuseFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Needs photo and reportType to be set; they come from onCreateView(...) and the button
     * handler. Each tap sends its own request.
     */
    private void sendAbuseReport(){

        Request request = new Request(820);
        request.put("photo_id", photo.getId());
        request.put("abuse_cause_id", reportType.getCode());

        String additional = "";
        if (additional.length() > 3) {
        }

        request.put("text", additional);

        MyLoveRequestManager.getInstance( getActivity()).execute(request, new DefaultRequestListener(getActivity(), false) {

            @Override
            public void onGeneralError() {
                super.onGeneralError();
            }

            @Override
            public void onRequestFinished(Request request, Bundle resultData) {
                // Results are ignored when isAdded() is false or no data came back. Otherwise a toast
                // confirms and the host activity closes with RESULT_OK.
                if (!PhotosAbuseFragment.this.isAdded() || resultData == null) {
                    return;
                }

                ToastHelper.showInfoToast(PhotosAbuseFragment.this.getActivity(), PhotosAbuseFragment.this.getResources().getString(R.string.abuse_accepted));

                PhotosAbuseFragment.this.getActivity().setResult(Activity.RESULT_OK);
                PhotosAbuseFragment.this.getActivity().finish();
            }

            // Shows the reply's error_message string as an error toast.
            public void onRequestCustomError(Request request, Bundle resultData) {
                String error = resultData.getString("error_message");
                ToastHelper.showErrorToast(PhotosAbuseFragment.this.getActivity(), error);
            }

        });
    }

    /**
     * Makes the layout's toolbar the activity's support action bar, so the host must be an
     * AppCompatActivity. The close icon stands in for the up arrow, and because the options menu
     * is enabled its clicks reach onOptionsItemSelected(...) as android.R.id.home.
     */
    private void setupToolbar(View rootView){
        Toolbar toolbar = (Toolbar) rootView.findViewById(ru.quavinia.android.R.id.toolbar);

        TextView title = (TextView) toolbar.findViewById(ru.quavinia.android.R.id.toolbar_title);
        title.setText(R.string.abuse_user_photo);
        // Adds 64dp end padding to the title. The relative form follows layout direction, so in
        // left-to-right layouts the padding is on the right.
        ViewCompat.setPaddingRelative(title,0, 0, getResources().getDimensionPixelSize(R.dimen.base_64dp), 0);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        final ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_close);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        setHasOptionsMenu(true);
    }

    /**
     * Every button runs the same three steps with its own reason: store the reason, recolor the
     * pressed button, send. For example, tapping the spam button sends abuse_cause_id 13.
     */
    private void bindReportButtons(View rootView){
        pornButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_porn);
        violenceButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_violence);
        spamButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_spam);
        alienPhotoButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_alien_photo);
        aloneChildrenButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_alone_children);
        hasContactsButton = (Button) rootView.findViewById(ru.quavinia.android.R.id.abuse_has_contacts);

        pornButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Porn;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });

        violenceButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Violence;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });

        spamButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Spam;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });

        alienPhotoButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Fake;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });

        aloneChildrenButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Child;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });

        hasContactsButton.setOnClickListener(btn->{
            reportType = UserPhotoReportType.Contacts;
            btn.setBackgroundColor(getResources().getColor(R.color.paid_service_description));
            sendAbuseReport();
        });
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View result = inflater.inflate(R.layout.fragment_profile_abuse_photo, container, false);

        setupToolbar(result);

        // Arguments are read before the buttons are bound, so photo is in place before any tap can
        // send a report. Without arguments, photo stays null.
        if (getArguments() != null) {
            this.login = getArguments().getString("login");
            this.photo = getArguments().getParcelable("photo");
        }

        bindReportButtons(result);

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            // The close icon dismisses the sheet without sending anything; other items fall
            // through to the default handling.
            case android.R.id.home:
                dismiss();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Report reasons, each with the numeric code sent as abuse_cause_id. No button assigns
     * Unknown.
     */
    public enum UserPhotoReportType {
        Unknown(0),
        Porn(3),
        Violence(11),
        Spam(13),
        Fake(14),
        Child(18),
        Contacts(20);

        private int code;

        UserPhotoReportType(int code) {
            this.code = code;
        }

        public int getCode() {
            return this.code;
        }
    }
}
