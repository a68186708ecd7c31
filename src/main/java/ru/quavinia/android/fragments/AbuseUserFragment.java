/*
 * Shows a complaint form about another user, with a spinner of reasons and a free-text message.
 * newInstance stores the target login in the arguments. onCreateView binds the views through
 * ButterKnife, reads that login back and fills the spinner. submitUserAbuse checks the form and
 * hands a request of type 630 to MyLoveRequestManager. The custom action bar is set up only when
 * the host is an AppCompatActivity.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.foxykeep.datadroid.requestmanager.Request;

import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class AbuseUserFragment extends BaseFragment {
    Spinner reason;
    TextView messageView;
    // Cause ids sent to the server, indexed by spinner position; -1 means no reason chosen
    private static final int[] reasonCauseIds = new int[]{-1, 22, 24, 25, 27, 68, 28};
    private String[] reasonValues;
    private String login;

    public static AbuseUserFragment newInstance(String login) {
        Bundle args = new Bundle();
        args.putString("login", login);
        AbuseUserFragment fragment = new AbuseUserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_abuse, null);
        ButterKnife.inject(this, view);
        setupActionBar();

        // Relies on the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        login = getArguments().getString("login");

        reasonValues = getResources().getStringArray(R.array.complain_values);
        reason.setAdapter(new ArrayAdapter<>(getActivity(),
                R.layout.spinner_text_left_item, reasonValues));

        return view;
    }

    public void configureActionBar(AppCompatActivity activity) {
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.action_bar_simple, null);

        TextView actionBarTitle = (TextView) view.findViewById(ru.quavinia.android.R.id.action_bar_title);
        actionBarTitle.setText(getString(R.string.complain_title));

        activity.getSupportActionBar().setCustomView(view);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    void submitUserAbuse() {
        // The spinner position indexes reasonCauseIds, so the reason strings must line up with
        // that array: position 0 gives -1 and is refused, position 2 sends cause 24.
        int causeId = reasonCauseIds[reason.getSelectedItemPosition()];
        if (causeId < 0) {
            ToastHelper.showToast(getActivity(), R.string.choose_reason_for_complain);
            return;
        }

        String message = messageView.getText().toString();
        // Only the trimmed length matters: "  abc " trims to 3 characters and is refused, while
        // "abcd" passes; the trimmed text is also what gets sent.
        if (TextUtils.isEmpty(message.trim().trim()) || message.trim().length() < 4) {
            ToastHelper.showToast(getActivity(), R.string.complain_reason_require);
            return;
        }

        Request performRequest = new Request(630);
        performRequest.put("login", login);
        performRequest.put("cause_id", causeId);
        performRequest.put("message", message.trim());

        // The toast and finish come right after the request is queued, so the user sees the
        // confirmation before the server answers; a detached fragment sends nothing.
        Activity activity = getActivity();
        if (activity != null) {
            ToastHelper.showLongToast(activity, R.string.complaint_was_sent);
            MyLoveRequestManager.getInstance(activity).execute(performRequest, new
                    DefaultRequestListener(getActivity()));
            activity.finish();
        }
    }

    public void setupActionBar() {
        if (getActivity() instanceof AppCompatActivity) {
            configureActionBar((AppCompatActivity) getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        // Clears the bound fields through the injector's reset before the view is released.
        ButterKnife.reset(this);
        super.onDestroyView();
    }
}
