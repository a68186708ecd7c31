/*
 * Lets the user change the text of an existing message and send the edit. The message comes from
 * the arguments set by newInstance(...), with saved state as a fallback, and its HTML body is
 * cleaned and rendered into an emoji-capable input. Tapping the send button trims and checks the
 * input, hides the keyboard and sends request 309 with the message id and text. When that
 * finishes, the host activity gets RESULT_OK with the id and new text and is closed.
 */
package ru.quavinia.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.foxykeep.datadroid.requestmanager.Request;
import com.rockerhieu.emojicon.EmojiconEditText;

import ru.quavinia.android.object.Message;
import ru.quavinia.android.operations.DefaultRequestListener;
import ru.quavinia.android.service.MyLoveRequestManager;
import ru.quavinia.android.ui.common.BaseFragment;
import ru.quavinia.android.utils.SmileUtils;
import ru.quavinia.android.utils.ToastHelper;
import ru.open24.android.R;

public class MessagesMessageEditFragment extends BaseFragment implements View.OnClickListener {

    private EmojiconEditText textInput;
    private Button sendButton;
    private  Request request = null;
    private Message message;

    public static MessagesMessageEditFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putParcelable("message", message);

        MessagesMessageEditFragment fragment = new MessagesMessageEditFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Arguments read afterwards in onCreateView(...) replace anything restored here, so saved state matters
     * only when there are no arguments.
     */
    private void readMessageFromBundle(Bundle savedInstanceState){

        if (savedInstanceState != null){
            message = savedInstanceState.getParcelable("message");
        }
    }

    /**
     * Adds smileys first, then cleans the HTML with regular-expression replacements. Empty media
     * divs, href="#" and onclick attributes are removed, and relative preview sources get the
     * fixed site host. Order matters: a /redirect/ link loses that prefix and gets the https
     * scheme before the general rule puts the site host in front of every remaining root-relative
     * href.
     */
    private void  setHtmlText(String htmlText){

        String smileyedHtml = SmileUtils.addSmiles(htmlText);
        String clearedHtml = smileyedHtml
                .replaceAll("<div class=\"media\"></div>", "")
                .replaceAll("href=\"/redirect/", "href=\"https://")
                .replaceAll("href=\"#\"", "")
                .replaceAll("src=\"/preview", "src=\"http://site.example/preview")
                .replaceAll("onclick=\"[^\"]*\"", "")
                .replaceAll("href=\"/", "href=\"http://site.example/");

        String compiledHtml = clearedHtml;
        Spanned res = Html.fromHtml(compiledHtml);

        textInput.setText(res);
    }

    @Override
    public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        readMessageFromBundle(savedInstanceState);

        // Arguments win over restored state, and message must be non-null by the time its text is
        // read below.
        if (getArguments() != null) {
            message = getArguments().getParcelable("message");
        }
        View result = inflater.inflate(R.layout.fragment_messages_message_edit, container, false);
        this.textInput = (EmojiconEditText) result.findViewById(ru.quavinia.android.R.id.new_text);

        setHtmlText(  message.getText()  );

        sendButton = (Button) result.findViewById(ru.quavinia.android.R.id.btn_message_edit);
        sendButton.setOnClickListener(this);
        sendButton.setSelected(false);

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable( "message", message);
    }

    @Override
    public void onClick(View view) {

        // Because the text is trimmed first, whitespace-only input counts as empty and is rejected
        // with a toast before anything is sent.
        String text = textInput.getText().toString().trim();

        if(TextUtils.isEmpty(text) || text.equalsIgnoreCase("")){
            ToastHelper.showErrorToast(this.getActivity(), R.string.please_enter_message);
            return;
        }

        final InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textInput.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        // The message is identified in the request by muid, which holds the message's id.
        request = new Request(309);
        request.put("muid", message.getId());
        request.put("text", text );

        MyLoveRequestManager.getInstance(getActivity()).execute(request, new MessageEditedRequestListener(
                this.getActivity()));


    }

    class MessageEditedRequestListener extends DefaultRequestListener {

        MessageEditedRequestListener(Context activity) {
            super(activity);
        }

        @Override
        public void onRequestFinished(Request request, Bundle resultData) {

            // The result goes to the host activity only while the fragment is still attached. The
            // returned text is read again from the input and trimmed the same way as the text that
            // was sent.
            Activity act = MessagesMessageEditFragment.this.getActivity();
            if(act != null) {

                act.setResult(Activity.RESULT_OK,
                        new Intent()
                                .putExtra("id", message.getId())
                                .putExtra("text", textInput.getText().toString().trim()));
                act.finish();
            }

        }
    }
}
