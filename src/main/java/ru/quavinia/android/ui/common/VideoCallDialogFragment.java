/*
 * Shows an incoming video call as a titleless rounded dialog. newInstance stores the caller's
 * login in the arguments. Each onStart fetches that user's info on an IO thread and fills the
 * avatar, name and info views on the main thread, and onStop drops the request. The accept and
 * cancel buttons report to the VideoCallListener, with cancel becoming decline-and-block while the
 * checkbox is ticked, and both then dismiss.
 */
package ru.quavinia.android.ui.common;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import ru.quavinia.android.Application;
import ru.quavinia.android.glide.GlideApp;
import ru.quavinia.android.model.user.Uinfo;
import ru.quavinia.android.utils.UserUtil;
import ru.quavinia.android.utils.network.RequestUtil;
import ru.open24.android.R;

/**
 * Pop up dialog for incoming video calls
 */
public class VideoCallDialogFragment extends DialogFragment {

    /**
     * Held only in this field, so a recreated fragment has no listener until setListener is called
     * again, and until then the buttons only dismiss.
     */
    private VideoCallListener listener;

    private ImageView avatarView;
    private TextView nameView;
    private TextView infoView;

    /**
     * Created once per fragment. clear() in onStop disposes the requests but leaves it usable,
     * which dispose() would not, so the next onStart can add again.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    private void loadUserInfo() {

        Map<String, Object> params = new HashMap<>();
        // getArguments() is set only by newInstance; a fragment built another way has no arguments
        // and fails here.
        params.put("login", getArguments().getString("login"));
        params.put("my", false);

        String url = RequestUtil.buildRequest("user/info", null, params);

        // Every subscription goes into disposables so onStop() can end them together. Each onStart() call
        // starts a new request.
        disposables.add(Application.getUserModelApi()
                .getUserInfo(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Runs on the main thread because of observeOn, so views can be touched; the
                    // views come from onCreateView, which runs before onStart.
                    if (response.isSuccessful()) {
                        Uinfo uinfo = response.getUserInfo();

                        // An empty avatar URL falls back to the dialog placeholder chosen by the
                        // user's sex.
                        if (!TextUtils.isEmpty(uinfo.getAvatar180())) {
                            GlideApp.with(getContext())
                                    .asBitmap()
                                    .apply(RequestOptions.circleCropTransform())
                                    .transition(BitmapTransitionOptions.withCrossFade())
                                    .load(uinfo.getAvatar180())
                                    .placeholder(R.drawable.ph_avatar_small)
                                    .into(avatarView);

                        } else {
                            avatarView.setImageResource(UserUtil.getDialogAvatarPlaceholder(uinfo.getSex()));
                        }

                        nameView.setText(uinfo.getName());
                        infoView.setText(UserUtil.formatInfo(infoView.getContext(), uinfo));

                    } else {
                        response.getError();
                    }

                }, throwable -> {
                    // Failures are printed and sent to Crashlytics, and the dialog keeps whatever
                    // the layout showed.
                    throwable.printStackTrace();
                    Crashlytics.logException(throwable);
                }));
    }

    public static VideoCallDialogFragment newInstance(String login) {
        VideoCallDialogFragment fragment = new VideoCallDialogFragment();

        Bundle args = new Bundle();
        args.putString("login", login);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops delivery of a pending response once the dialog is no longer visible.
        disposables.clear();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  super.onCreateDialog(savedInstanceState);
        // The title has to be removed before the window gets content, which DialogFragment sets
        // only after onCreateDialog returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_videocall, null);

        avatarView = (ImageView) view.findViewById(ru.quavinia.android.R.id.avatar);
        nameView = (TextView) view.findViewById(ru.quavinia.android.R.id.name);
        infoView = (TextView) view.findViewById(ru.quavinia.android.R.id.info);
        // The checkbox state is read when cancel is pressed and chooses onDeclineAndBlock over
        // onDecline.
        CheckBox cancelCheckBox = (CheckBox) view.findViewById(ru.quavinia.android.R.id.always_cancel);

        Button okButton = (Button) view.findViewById(ru.quavinia.android.R.id.accept);
        // Either button closes the dialog through dismiss(), with or without a listener.
        okButton.setOnClickListener( (v) -> {
            if (listener != null) {
                listener.onAccept();
            }
            dismiss();
        });

        Button cancelButton = (Button) view.findViewById(ru.quavinia.android.R.id.cancel);
        cancelButton.setOnClickListener( (v) -> {
            if (listener != null) {
                if (cancelCheckBox.isChecked()) {
                    listener.onDeclineAndBlock();

                } else {
                    listener.onDecline();
                }
            }
            dismiss();
        });

        // Only changes the cancel label to match what a press will do.
        cancelCheckBox.setOnCheckedChangeListener((buttonView, checked) -> {
            cancelButton.setText(checked ? R.string.block_incoming_call
                    : R.string.cancel_incoming_call);
        });

        return view;
    }

    /**
     * Returns this so it can chain after newInstance(login).
     */
    public VideoCallDialogFragment setListener(VideoCallListener listener) {
        this.listener = listener;

        return this;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadUserInfo();
    }

    /**
     * Listener for user response
     */
    public interface VideoCallListener {

        /**
         * One of the three is called per button press, and only when a listener is set.
         */
        void onDecline();

        void onAccept();

        void onDeclineAndBlock();
    }
}
