/*
 * Chat screen tests run against the test server. `openChat` signs a user in, launches
 * `ChatActivity` for a contact and stores the screen and its message list in fields. `field`,
 * `type`, `chatMenu` and the assertions all read those fields, so `openChat` must run before them.
 * Calling it again as the other user replaces both fields with that user's chat. The tests cover
 * sending and receiving, live typing and messages over `Realplexer`, date formatting in
 * `TimeView`, and refusal of empty or repeated text. They also cover editing and deleting, the
 * avatar menu, stickers and a black-listed contact.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import ru.quavinia.android.R;
import ru.quavinia.android.activities.MessageEditActivity;
import ru.quavinia.android.comet.Realplexer;
import ru.quavinia.android.views.TimeView;

public class Job29ChatTest extends ChatTestCase {

    /**
     * Set by `openChat` and overwritten by each later call, so assertions always refer to the most
     * recently opened chat.
     */
    private Activity chat;
    private ListView messages;

    private void openChat(String me, String contact) {
        signIn(me, "password");
        chat = launch(ChatActivity.class, ChatActivity.createLoginIntent(RuntimeEnvironment.getApplication(), contact));
        messages = chat.findViewById(R.id.messages_list);
    }

    private EditText field() {
        // The message field is looked up inside the input panel rather than across the whole
        // screen.
        return chat.findViewById(R.id.show_input_view).findViewById(R.id.message_field);
    }

    private void type(String text) {
        field().setText(text);
        // Sends immediately and does not wait; callers await the list or a toast themselves.
        chat.findViewById(R.id.send_button).performClick();
    }

    /** Taps the contact's avatar once the chat knows the hidden-photo setting; returns the options. */
    private AlertDialog chatMenu() {
        // The condition clicks the avatar each time it is evaluated. While the options list has
        // fewer than four items, the hidden-photo setting is not yet known, so the dialog is
        // dismissed and false is returned to try again. Item 2 is the hidden-photo toggle and item
        // 3 clears the history.
        await(() -> {
            chat.findViewById(R.id.contact_avatar).performClick();
            if (latestDialog().getListView().getCount() == 4) return true;
            latestDialog().dismiss();
            return false;
        });
        return latestDialog();
    }

    private static AlertDialog latestDialog() {
        // `ShadowAlertDialog.getLatestDialog` returns a plain `Dialog`, so it is cast to reach
        // `getListView` and `getButton`.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void annaAnswersIvanAndIvanSeesTheAnswerInHisChat() {
        write("ivan", "anna", "Hi Anna");
        openChat("anna", "ivan");
        // `getChildCount` counts rendered rows, so this waits until the message is actually drawn
        // before its text is read.
        await(() -> messages.getChildCount() == 1);
        assertTrue(visibleTexts(chat.findViewById(R.id.toolbar)).get(0).endsWith("Ivan"));
        assertEquals("Hi Anna", visibleTexts(messages).get(0));

        type("Hello Ivan");
        await(() -> messages.getCount() == 2);
        // A successful send leaves the input field empty.
        assertEquals("", field().getText().toString());

        // Reopening the chat as ivan replaces `chat` and `messages`, so the next checks see ivan's
        // side.
        openChat("ivan", "anna");
        await(() -> messages.getChildCount() == 2);
        assertTrue(visibleTexts(messages).contains("Hello Ivan"));
    }

    @Test
    public void ivansTypingAndMessageShowUpLive() throws Exception {
        openChat("anna", "ivan");
        TextView typing = chat.findViewById(R.id.message_typing_view);
        // The typing view already holds "Ivan is typing…" once `Realplexer` runs, so it is ready
        // before any event arrives. Only its visibility changes below.
        await(() -> Realplexer.isRunning() && typing.getText().toString().equals("Ivan is typing…"));
        // Pushes a typing event with status 1 from ivan for anna on the messages/chat channel.
        member("ivan", "messages/chat", "message-typing", "{\"contact\":\"anna\",\"status\":1}");
        await(() -> typing.getVisibility() == View.VISIBLE);
        member("ivan", "messages/chat", "message-send", "{\"contact\":\"anna\",\"text\":\"Are you there?\"}");
        await(() -> visibleTexts(messages).contains("Are you there?"));
        // An arriving message from ivan hides the typing line again.
        assertEquals(View.GONE, typing.getVisibility());
    }

    @Test
    public void aMessageSentTwoDaysAgoShowsItsDate() {
        // Only the hour is fixed, so the minutes come from the current time. Both the expected
        // string and `TimeView` use the same instant.
        Calendar sent = Calendar.getInstance();
        sent.add(Calendar.DAY_OF_MONTH, -2);
        sent.set(Calendar.HOUR_OF_DAY, 12);
        TimeView time = new TimeView(RuntimeEnvironment.getApplication());
        // `setTime` takes Unix seconds as a string, hence the division of the millisecond value by
        // 1000.
        time.setTime(String.valueOf(sent.getTimeInMillis() / 1000));
        assertEquals(new SimpleDateFormat("dd MMMM 'at' H:mm").format(sent.getTime()), time.getTime().toString());
    }

    @Test
    public void anEmptyOrRepeatedMessageIsRefused() {
        openChat("anna", "ivan");
        // A message of only whitespace is refused with a toast, and no row is added.
        type(" ");
        assertEquals("Enter a message", lastToast());
        type("Hello");
        await(() -> messages.getCount() == 1);
        // Sending the same text again is refused with a toast, and the list stays at one message.
        type("Hello");
        assertEquals("The message is already being sent", lastToast());
        assertEquals(1, messages.getCount());
    }

    @Test
    public void anOwnMessageIsEditedThenDeleted() {
        openChat("anna", "ivan");
        type("Helo");
        await(() -> messages.getChildCount() == 1);
        messages.getChildAt(0).findViewById(R.id.message_edit).performClick();
        // Item 0 of the message's options opens `MessageEditActivity`.
        shadowOf(latestDialog()).clickOnItem(0);
        Activity edit = followStarted();
        assertEquals(MessageEditActivity.class, edit.getClass());
        ((EditText) edit.findViewById(R.id.new_text)).setText("Hello");
        edit.findViewById(R.id.btn_message_edit).performClick();
        await(edit::isFinishing);
        // Ivan's conversation history on the server now holds only the corrected text.
        assertEquals(java.util.Collections.singletonList("Hello"), history("ivan"));
        // The chat started the editor for a result. Delivering the editor's result to that request
        // lets the chat show the new text.
        Intent started = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(started, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        await(() -> visibleTexts(messages).contains("Hello"));

        messages.getChildAt(0).findViewById(R.id.message_edit).performClick();
        // Item 1 deletes the message, and the alert's positive button confirms it.
        shadowOf(latestDialog()).clickOnItem(1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> messages.getCount() == 0);
        assertEquals("The message has been deleted", lastToast());
        assertTrue(history("ivan").isEmpty());
    }

    @Test
    public void theChatMenuTogglesHiddenPhotosAndClearsTheHistory() {
        write("ivan", "anna", "Hi Anna");
        openChat("anna", "ivan");
        await(() -> messages.getChildCount() == 1);
        // Before the toggle, item 2 offers to allow hidden photos. After it, the same item offers
        // to forbid them.
        assertEquals("Allow to see hidden photos", chatMenu().getListView().getAdapter().getItem(2));
        shadowOf(latestDialog()).clickOnItem(2);
        await(() -> "This user can now see your hidden photos".equals(lastToast()));

        assertEquals("Forbid to see hidden photos", chatMenu().getListView().getAdapter().getItem(2));
        // Item 3 clears the history once the alert is confirmed. Both the screen and the server
        // history end up empty.
        shadowOf(latestDialog()).clickOnItem(3);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> messages.getCount() == 0);
        assertTrue(history("ivan").isEmpty());
    }

    @Test
    public void aStickerIsSentAndShownAsAPicture() {
        openChat("anna", "ivan");
        // The emoji panel is opened only once the sticker list view exists; clicking earlier would
        // find no list to fill.
        await(() -> chat.findViewById(R.id.stickers_list_view) != null);
        chat.findViewById(R.id.show_emoju).performClick();
        ((ViewGroup) chat.findViewById(R.id.emojis_tab)).getChildAt(0).performClick();
        RecyclerView stickers = chat.findViewById(R.id.stickers_list_view);
        await(() -> stickers.getChildCount() > 0);
        stickers.getChildAt(0).findViewById(R.id.sticker_image_element).performClick();
        await(() -> messages.getChildCount() == 1);
        ViewGroup bubble = messages.getChildAt(0).findViewById(R.id.message_back_panel);
        // A sticker's bubble holds an image view as its first child instead of text.
        assertTrue(bubble.getChildAt(0) instanceof ImageView);
    }

    @Test
    public void aBlockedContactGetsANoticeAndTheBlockedSenderTheServersRefusal() {
        write("ivan", "anna", "Hi Anna");
        signIn("anna", "password");
        // A code-301 request sent as anna, with folder "black" and a contact array holding only
        // "ivan", runs before the chat opens.
        Request block = new Request(301);
        block.put("folder", "black");
        Bundle logins = new Bundle();
        logins.putStringArray("contacts", new String[]{"ivan"});
        block.put("bundle_contacts", logins);
        run(block);
        openChat("anna", "ivan");
        View notice = chat.findViewById(R.id.notify);
        await(() -> notice.getVisibility() == View.VISIBLE);
        // While the contact is blocked, anna's input panel is hidden and a notice is shown
        // instead.
        assertEquals(View.GONE, chat.findViewById(R.id.show_input_view).getVisibility());

        openChat("ivan", "anna");
        await(() -> messages.getChildCount() == 1);
        type("Why?");
        await(() -> "The user has put you on the black list".equals(lastToast()));
        // The server's refusal is reported as a toast, and the refused text never enters ivan's
        // list.
        assertFalse(visibleTexts(messages).contains("Why?"));
    }
}
