/*
 * Robolectric tests that drive the messages tab of `Main` and its follow-on screens against the
 * `BackendServer` held in the inherited `server` field, using the app object `ac`, `openHome` and
 * `waitFor` from `AppTestSupport`. Each test reads list adapters directly, building fresh row
 * views with `getView` instead of drawing the screen. Activities that a click starts are only
 * recorded by Robolectric, so the recorded intent is replayed into a newly built activity.
 * `parentSends` plays the other side of a conversation over real HTTP, and the retry test stops
 * the server and replaces `server` with a new one on the same port.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.ReciverMsg;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.fragment.FragmentContact;
import com.norteza.homebridge.teacher.fragment.TabLinkerFragment;
import com.norteza.homebridge.teacher.ui.ICEmptyUi;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.utils.MD5Util;
import com.tencent.android.tpush.XGPushManager;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The messages tab: recent conversations, contacts, a contact's card and the chat with a parent. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTestSupport {

    /**
     * A parent's message sent before the tab opens shows up as the first of three conversations. A
     * push naming sender 3 then raises only that row's unread badge to 1, and tapping the row
     * starts `ChatActivity` for user 3 with `isReturn` set.
     */
    @Test
    public void recentConversationsShowTheLastMessageAndTheUnreadCount() throws Exception {
        parentSends("13900000004", "明天小红请假一天");
        Main main = openHome();
        ListView list = page(main, LastMessageActivity.class).getView().findViewById(R.id.list);
        // The recent list fills in the background, so the row count is polled rather than read
        // once.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("陈小红 明天小红请假一天", row(list, 0));
        assertEquals("李园长 下午三点开教研会", row(list, 1));
        assertEquals("王小明 好的，我会注意的", row(list, 2));

        // The payload names `sender_id` 3, which is the conversation in row 2, so only that row's
        // badge may change and row 0's badge stays gone.
        XGPushManager.deliverTextMessage(ac, "新消息", "您有最新消息", "{\"type\":993,\"sender_id\":3}");
        // Each poll builds a new row view, so the badge text is read as the adapter renders it at
        // that moment.
        waitFor(() -> "1".contentEquals(((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.message_count)).getText()));
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.layout_message_count).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.layout_message_count).getVisibility());

        list.performItemClick(null, 2, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(3, ((User) chat.getSerializableExtra("user")).getId());
        assertTrue(chat.getBooleanExtra("isReturn", false));
    }

    /**
     * The contact list has two groups: group 0 holds the principal and group 1 holds the parents.
     * A sixth user inserted on the server and a fresh `Main` setup make group 1 grow from three to
     * four children in the list the test already holds.
     */
    @Test
    public void contactsListThePrincipalAndParentsAndReloadWhenTheRosterLoads() throws Exception {
        Main main = openHome();
        ExpandableListView list = page(main, FragmentContact.class).getView().findViewById(R.id.contact_frag_listview);
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 3);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals("全部 李园长 13800000002", contact(list, 0, 0));
        assertEquals("全部家长 陈小红 13900000004", contact(list, 1, 1));

        // Copying row 4 of `users` keeps every other column equal to an existing parent, so only
        // id, name and phone differ.
        Map<String, Object> parent = new HashMap<>(server.rows("users").get(4));
        parent.put("id", 6);
        parent.put("name_zh", "赵小燕");
        parent.put("phone", "13900000006");
        server.insert("users", parent);
        Robolectric.buildActivity(Main.class).setup(); // the roster loads again
        waitFor(() -> list.getExpandableListAdapter().getChildrenCount(1) == 4);
        assertEquals("全部家长 赵小燕 13900000006", contact(list, 1, 3));
    }

    /**
     * The card for user 3 starts a distinct intent from each of its five buttons. A card opened
     * directly for user 2 shows the principal type and hides the student-card button.
     */
    @Test
    public void aContactsCardOffersMessageCallTextArticleAndCard() throws Exception {
        Main main = openHome();
        ExpandableListView list = page(main, FragmentContact.class).getView().findViewById(R.id.contact_frag_listview);
        // Six flat rows are the two group headers, one principal and three parents, so position 3
        // counts as header 0, principal, header 1, first parent.
        waitFor(() -> list.getCount() == 6);
        list.performItemClick(null, 3, 0); // the first parent
        // `getNextStartedActivity` only returns the recorded intent, so the card activity is built
        // from it by hand.
        ContactInfoActivity card = Robolectric.buildActivity(ContactInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("王小明", ((TextView) card.findViewById(R.id.menu_teacher_name)).getText().toString());
        assertEquals("家长", ((TextView) card.findViewById(R.id.txt_contact_type)).getText().toString());
        assertEquals("绑定学生卡", ((TextView) card.findViewById(R.id.contact_ic_text)).getText().toString());

        card.findViewById(R.id.btn_send_msg).performClick();
        Intent next = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("王小明", ((User) next.getSerializableExtra("user")).getUserName());
        // The call intent carries a `tel:` URI built from the parent's phone number.
        card.findViewById(R.id.btn_call).performClick();
        next = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, next.getAction());
        assertEquals("tel:13900000003", next.getDataString());
        // The SMS intent carries the number in the `address` extra rather than in a URI.
        card.findViewById(R.id.contact_sms).performClick();
        assertEquals("13900000003", shadowOf(card).getNextStartedActivity().getStringExtra("address"));
        card.findViewById(R.id.btn_create_article).performClick();
        next = shadowOf(card).getNextStartedActivity();
        assertEquals(SendArtActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, ((User) next.getSerializableExtra("SEND_CONTRACT")).getId());
        // The student-card screen gets the contact's id as an int extra named `id`.
        card.findViewById(R.id.btn_ICCard).performClick();
        next = shadowOf(card).getNextStartedActivity();
        assertEquals(ICEmptyUi.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("id", 0));

        // the principal's card binds no student card
        Intent principal = new Intent(ac, ContactInfoActivity.class).putExtra(UIHelper.USERINFO_DATA, 2);
        // A hand-made intent with `USERINFO_DATA` 2 opens the principal's card without going
        // through the contact list.
        ContactInfoActivity master = Robolectric.buildActivity(ContactInfoActivity.class, principal).setup().get();
        assertEquals("园长", ((TextView) master.findViewById(R.id.txt_contact_type)).getText().toString());
        assertEquals(View.GONE, master.findViewById(R.id.btn_ICCard).getVisibility());
    }

    /**
     * The chat with user 3 opens on two history rows. Sending adds a third row, clears the input
     * and stores sender 1 to receiver 3. A later message from the parent appears as a fourth,
     * incoming row after a pull-down.
     */
    @Test
    public void chatShowsTheHistorySendsAndReloadsOnPullDown() throws Exception {
        ChatActivity chat = openChat(openHome());
        ListView list = chat.findViewById(R.id.chat_listview);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((ReciverMsg) list.getAdapter().getItem(0)).getIsChatMsg());
        // Row 0 is an incoming message and is drawn in `chat_detail_chatcontent`, while row 1 is
        // the teacher's own message and is drawn in `chat_detail_mycontent`.
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.chat_detail_chatcontent).getVisibility());
        assertEquals("好的，我会注意的", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.chat_detail_mycontent)).getText().toString());

        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("今天户外活动小明很开心");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("今天户外活动小明很开心", ((ReciverMsg) list.getAdapter().getItem(2)).getContent());
        assertEquals("", input.getText().toString());
        // The newest `messages` row is the one just sent; sender 1 is the logged-in teacher and
        // receiver 3 is the chat's contact.
        Map<String, Object> sent = last(server.rows("messages"));
        assertEquals("1 3 今天户外活动小明很开心", sent.get("sender_id") + " " + sent.get("reciever_id") + " " + sent.get("content"));

        // Phone 13900000003 belongs to user 3, the same parent whose card dialled it, so the
        // message lands in this open chat.
        parentSends("13900000003", "谢谢老师");
        pullDown(chat.findViewById(R.id.chat_refreshLayout));
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("谢谢老师", ((ReciverMsg) list.getAdapter().getItem(3)).getContent());
        assertTrue(((ReciverMsg) list.getAdapter().getItem(3)).getIsChatMsg());
    }

    @Test
    public void anEmptyMessageIsNotSentAndAFailedSendOffersARetry() throws Exception {
        ChatActivity chat = openChat(openHome());
        ListView list = chat.findViewById(R.id.chat_listview);
        // Counting the dialogs first lets the assertion show that no new dialog appeared, whatever
        // earlier tests left behind.
        int dialogs = ShadowDialog.getShownDialogs().size();
        chat.findViewById(R.id.btn_send).performClick();
        // One simulated second on the main looper gives any delayed reaction to the empty send
        // time to run before checking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The table still holds only its seeded three rows, so nothing reached the server.
        assertEquals(3, server.rows("messages").size());

        // The port is kept so the restarted server answers at the address the app already uses.
        int port = server.port();
        server.stop();
        EditText input = chat.findViewById(R.id.et_sendmessage);
        input.setText("下午接孩子请带外套");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发表失败", shadowOf(retry).getMessage().toString());
        // The failed message is not added to the list, and the typed text stays in the input for
        // the retry.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("下午接孩子请带外套", input.getText().toString());

        server = BackendServer.start(port); // back again, with the session to open anew
        // The login has to succeed on the new server before the retry is pressed.
        assertTrue(ac.login(PHONE, PASSWORD).OK());
        // The neutral button is the retry. The list reaches three rows only once the resend is
        // accepted.
        retry.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("下午接孩子请带外套", last(server.rows("messages")).get("content"));
    }

    // ---- helpers ----

    /** A page of the messages tab. */
    private static Fragment page(Main main, Class<? extends Fragment> type) throws Exception {
        // The tab pages are children of `TabLinkerFragment`, so the search goes through each of
        // its child fragment managers and returns the first instance of `type`. It throws
        // `AssertionError` when no page matches.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof TabLinkerFragment)
                for (Fragment p : f.getChildFragmentManager().getFragments()) if (type.isInstance(p)) return p;
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Builds a new row view and joins its name and message texts with one space.
     */
    private static String row(ListView list, int i) {
        View v = list.getAdapter().getView(i, null, list);
        return ((TextView) v.findViewById(R.id.name)).getText() + " " + ((TextView) v.findViewById(R.id.message)).getText();
    }

    /**
     * Joins the group header text, the child's name and the child's phone with spaces; the group
     * view is cast straight to `TextView`.
     */
    private static String contact(ExpandableListView list, int group, int child) {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        View v = a.getChildView(group, child, false, null, list);
        return ((TextView) a.getGroupView(group, true, null, list)).getText() + " "
                + ((TextView) v.findViewById(R.id.contact_childitem_username)).getText() + " "
                + ((TextView) v.findViewById(R.id.contact_childitem_userphone)).getText();
    }

    /** Opens the chat with the first parent as the contact card does, and waits for its history. */
    private ChatActivity openChat(Main main) throws Exception {
        // `ShowChat` is the same helper the card uses. User 3 is read from the local database that
        // `openHome` filled.
        UIHelper.ShowChat(main, ac.getHelper().getUserDao().QueryForId(3));
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Half a second of looper time lets the chat's delayed first load start before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = chat.findViewById(R.id.chat_listview);
        // Waiting for the spinner to stop as well as for two rows keeps later sends and pull-downs
        // from overlapping the first load.
        waitFor(() -> list.getAdapter().getCount() == 2 && !((SwipeRefreshLayout) chat.findViewById(R.id.chat_refreshLayout)).isRefreshing());
        return chat;
    }

    /** A pull down calls the layout's refresh listener once the spinner settles (an animation that needs real frames). */
    private static void pullDown(SwipeRefreshLayout layout) throws Exception {
        // Reads the private `mListener` field by reflection, so this helper depends on that field
        // name inside the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Throws `IndexOutOfBoundsException` on an empty table.
     */
    private static Map<String, Object> last(List<Map<String, Object>> rows) {
        return rows.get(rows.size() - 1);
    }

    /** Plays a parent's side: logs in to the server as that parent and sends the teacher a message. */
    private void parentSends(String phone, String text) throws Exception {
        // Requests go straight to the test server on loopback with `Proxy.NO_PROXY`, so no system
        // proxy setting can reroute them.
        String base = "http://127.0.0.1:" + server.port() + "/index.php?r=";
        HttpURLConnection login = (HttpURLConnection) new URL(base + "Customs/customs/login-a-h&cat_default_id=209&phone="
                + phone + "&password=" + MD5Util.MD5(PASSWORD)).openConnection(Proxy.NO_PROXY);
        // Keeps only the `name=value` part of the first `Set-Cookie` header and drops the
        // attributes after the first `;`.
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        HttpURLConnection send = (HttpURLConnection) new URL(base + "Message/messages/sendmsg").openConnection(Proxy.NO_PROXY);
        send.setDoOutput(true);
        send.setRequestProperty("Cookie", cookie);
        send.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = send.getOutputStream()) {
            // Receiver 1 is the teacher; the text is URL-encoded as UTF-8 to form a valid form
            // body.
            o.write(("reciever_id=1&contents=" + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // The `\A` delimiter makes `Scanner` return the whole body as one token. A successful
        // reply begins with `errcode` 0.
        assertTrue(new Scanner(send.getInputStream(), "UTF-8").useDelimiter("\\A").next().startsWith("{\"errcode\":0"));
    }
}
