/*
 * Checks the contacts list on tab 2 of NavigationActivity. An incoming message adds its sender's
 * row, which opens ChatActivity; after request 312 for one of two senders, the other sender's row
 * must come first; and the ban action empties the list shown first, moves the row to spinner entry
 * 3, and makes the server refuse that sender's next message.
 */
package ru.quavinia.android.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.foxykeep.datadroid.requestmanager.Request;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.quavinia.android.R;
import ru.quavinia.android.ui.navigation.NavigationActivity;

public class Job28SeeConversationsTest extends ChatTestCase {

    private Activity main;
    private RecyclerView list;

    private void openMessagesTabAs(String login) {
        signIn(login, "password");
        // Signs in before launching, so the tab loads the contacts of this account.
        main = launch(NavigationActivity.class, NavigationActivity.createTabIntent(RuntimeEnvironment.getApplication(), 2));
        list = main.findViewById(R.id.chat_contacts_recycler_view);
    }

    @Test
    public void aMessageFromIvanAppearsInAnnasContactsAndOpensTheChat() {
        write("ivan", "anna", "Hi Anna");
        openMessagesTabAs("anna");
        // The list fills asynchronously, so rows are awaited before being read.
        await(() -> list.getChildCount() > 0);
        assertEquals("Ivan", visibleTexts(list).get(0));
        assertTrue(visibleTexts(list).contains("1"));

        list.getChildAt(0).findViewById(R.id.user_card).performClick();
        Activity chat = followStarted();
        assertEquals(ChatActivity.class, chat.getClass());
        assertEquals("ivan", chat.getIntent().getStringExtra("login"));
    }

    @Test
    public void unreadChatsComeFirstAndReadOnesStay() {
        write("ivan", "anna", "Hi Anna");
        write("maria", "anna", "Hello");
        signIn("anna", "password");
        Request read = new Request(312);
        read.put("contact", "ivan");
        run(read);
        openMessagesTabAs("anna");
        await(() -> list.getChildCount() == 2);
        List<String> texts = visibleTexts(list);
        // The >= 0 check matters because a missing name gives -1, which would pass the ordering
        // comparison on its own.
        assertTrue(texts.toString(), texts.indexOf("Maria") < texts.indexOf("Ivan") && texts.indexOf("Maria") >= 0);
    }

    @Test
    public void aBannedContactLeavesTheInboxForTheBlackList() {
        write("ivan", "anna", "Hi Anna");
        openMessagesTabAs("anna");
        await(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.ban).performClick();
        View empty = main.findViewById(R.id.empty_list);
        // The empty_list view becomes visible once the only row has left this list.
        await(() -> empty.getVisibility() == View.VISIBLE);

        // select waits for the spinner's layout, so its selection listener has switched the list
        // before the rows are checked.
        select(main.findViewById(R.id.spinner), 3);
        await(() -> list.getVisibility() == View.VISIBLE && list.getChildCount() == 1);
        assertEquals("Ivan", visibleTexts(list).get(0));
        // write signs in as the banned sender and sends again; the server's refusal comes back as
        // a custom error bundle with error set.
        assertTrue(write("ivan", "anna", "Why?").getBoolean("error"));
    }
}
