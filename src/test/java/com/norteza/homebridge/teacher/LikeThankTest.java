/*
 * Drives the encouragement and thank-you-letter screens under Robolectric against the
 * BackendServer and app object that AppTestSupport supplies as `server` and `ac`. Each flow starts
 * on home (`openHome`) and reaches LikeSelectActivity, which leads either to LikeListActivity or
 * to the NewLike composer. Sending is checked by capturing the PostLikeService start that `send`
 * makes, running that service by hand, and then reading the server's "likes" rows. `started`
 * builds each screen the previous one asked for, and `row` renders adapter rows so that `texts`
 * can read them.
 */
package com.norteza.homebridge.teacher;

import static com.norteza.homebridge.teacher.NoticeSurveyTest.text;
import static com.norteza.homebridge.teacher.NoticeSurveyTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;

import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.services.PostLikeService;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.ui.LikeDetailActivity;
import com.norteza.homebridge.teacher.ui.LikeListActivity;
import com.norteza.homebridge.teacher.ui.LikeSelectActivity;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.NewLike;
import com.norteza.homebridge.teacher.ui.ThankDetailActivity;
import com.norteza.homebridge.teacher.ui.ThankListActivity;
import com.paging.listview.PagingListView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Encouragements (pick a child, send, list, read) and thank-you letters from parents (list, read). */
@RunWith(RobolectricTestRunner.class)
public class LikeThankTest extends AppTestSupport {

    /**
     * The home button opens the picker with the teacher first and then three parents, four rows in
     * all. The menu route opens it with the three parents only. Because of that missing teacher
     * row, the same position names a different person in the two modes.
     */
    @Test
    public void pickerListsMeAndTheParentsWithUnreadMarksOrOnlyTheParentsToSendTo() throws Exception {
        Main main = openHome();
        // Once this Push row is stored, row 1 of the picker shows a badge and row 2 does not.
        ac.getHelper().getPushDao().Insert(new Push(225, 3, 1, 225, 1, 1));
        main.findViewById(R.id.btn_like_mgr).performClick();
        LikeSelectActivity list = started(LikeSelectActivity.class, shadowOf(main).getNextStartedActivity());
        ListView people = list.findViewById(R.id.like_list_list);
        assertEquals("张老师|教师", texts(row(people, 0)));
        assertEquals("王小明", texts(row(people, 1)));
        assertTrue(((BGABadgeLinearLayout) row(people, 1)).isShowBadge());
        assertFalse(((BGABadgeLinearLayout) row(people, 2)).isShowBadge());
        assertEquals(4, people.getCount());
        // Row 1 in this mode is the parent with id 3, who is handed on in the "user" extra.
        people.performItemClick(row(people, 1), 1, 0);
        Intent likes = shadowOf(list).getNextStartedActivity();
        assertEquals(LikeListActivity.class.getName(), likes.getComponent().getClassName());
        assertEquals(3, ((User) likes.getSerializableExtra("user")).getId());

        shadowOf(main).clickMenuItem(R.id.menu_main_like);
        LikeSelectActivity send = started(LikeSelectActivity.class, shadowOf(main).getNextStartedActivity());
        ListView parents = send.findViewById(R.id.like_list_list);
        assertEquals(3, parents.getCount());
        assertEquals("王小明|家长", texts(row(parents, 0)));
        // Here row 1 is the second parent, because the teacher row is absent.
        parents.performItemClick(row(parents, 1), 1, 0);
        Intent compose = shadowOf(send).getNextStartedActivity();
        assertEquals(NewLike.class.getName(), compose.getComponent().getClassName());
        assertEquals("陈小红", ((User) compose.getSerializableExtra("user")).getUserName());
    }

    /**
     * One photo is picked through ImagePicker, the text is confirmed, and the service posts both
     * while a notification reports progress.
     */
    @Test
    public void encouragementIsSentWithOnePhotoWhileANotificationShowsProgress() throws Exception {
        NewLike like = newLike(1);
        GridView photos = like.findViewById(R.id.newlike_photos);
        // Grid cell 0 is the tap target that starts ImagePicker for a result.
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.picture_grid_item_img).performClick();
        Intent picker = shadowOf(like).getNextStartedActivityForResult().intent;
        assertEquals(ImagePicker.class.getName(), picker.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add("file://" + photo().getPath());
        shadowOf(like).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.REQUEST_DATA, picked));
        assertEquals(1, photos.getAdapter().getCount());

        Intent post = send(like, "陈小红今天午睡特别安静，还帮老师收拾了小床。");
        // Robolectric only records started services, so the captured start is replayed on a
        // service built here.
        Robolectric.buildService(PostLikeService.class, post).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("正在发表", shadowOf(nm).getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // The likes table holds one entry before the test starts, so a size of 2 means the new
        // post has been stored, and an empty notification list means progress was cleared.
        waitFor(() -> server.rows("likes").size() == 2 && shadowOf(nm).getAllNotifications().isEmpty());
        Map<String, Object> row = server.rows("likes").get(1);
        // The title joins the author's name and role with the receiver's name and the parent role.
        // The receiver is id 4, from composer row 1, and the author is the signed-in teacher, id
        // 1.
        assertEquals("张老师教师给陈小红家长鼓励", row.get("title"));
        assertEquals(4, row.get("receiver_id"));
        assertEquals(1, row.get("author_id"));
        // The first attachment's url points into the server's uploads, which shows the photo was
        // uploaded and its address saved with the post.
        String url = (String) ((Map<?, ?>) ((List<?>) row.get("att_list")).get(0)).get("url");
        assertTrue(url, url.startsWith("http://www.school-portal.example/uploads/"));
    }

    /**
     * A four-character text is refused by a toast before any service starts. The field then caps a
     * 101-character input at 100 characters. A second encouragement to the same child on the same
     * day is refused.
     */
    @Test
    public void textOutside10To100CharactersAndASecondEncouragementTheSameDayAreRefused() throws Exception {
        NewLike like = newLike(0);
        send(like, "表现很好");
        assertTrue(ShadowToast.showedToast("内容不能少于10个字符"));
        assertNull(postLikeStart());
        EditText content = like.findViewById(R.id.newlike_content);
        // This builds 101 copies of one character: 101 NUL chars with each NUL replaced. Only 100
        // of them stay in the field.
        content.setText(new String(new char[101]).replace('\0', '好'));
        assertEquals(100, content.length());

        // The first pass raises the table to 2 rows. The second pass is refused, so the same wait
        // holds again and the count stays at 2.
        for (int i = 0; i < 2; i++) {
            NewLike again = newLike(0);
            Robolectric.buildService(PostLikeService.class, send(again, "王小明今天主动和小朋友分享了玩具。")).create().startCommand(0, 1);
            waitFor(() -> server.rows("likes").size() == 2 && ((NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications().length == 0);
        }
        waitFor(() -> ShadowToast.showedToast("本日您已发过鼓励，不能再发！"));
        assertEquals(2, server.rows("likes").size());
    }

    /**
     * With the server stopped, the first post fails and raises PostFailDialog. The second start
     * (startId 2) goes to the same service instance.
     */
    @Test
    public void aSecondEncouragementStartedWhileTheFirstIsPostedWaitsForIt() throws Exception {
        Intent first = send(newLike(1), "陈小红今天午睡特别安静，还帮老师收拾了小床。");
        Intent second = send(newLike(0), "王小明今天主动和小朋友分享了玩具。");
        int port = server.port();
        server.stop();
        ServiceController<PostLikeService> s = Robolectric.buildService(PostLikeService.class, first).create().startCommand(0, 1);
        s.withIntent(second).startCommand(0, 2);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof PostFailDialog);
        // The restart uses the old port so the address the app holds still reaches it, and the
        // login is redone against it before retrying.
        server = BackendServer.start(port);
        ac.login(PHONE, PASSWORD);
        // The neutral button retries. Rows 1 and 2 arriving as receiver 4 and then 3 show that the
        // second post ran only after the first one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitFor(() -> shadowOf(s.get()).isStoppedBySelf());
        assertEquals(List.of(4, 3), List.of(server.rows("likes").get(1).get("receiver_id"), server.rows("likes").get(2).get("receiver_id")));
    }

    /**
     * Both the teacher row (0) and the first parent row (1) list the stored encouragement. Opening
     * it passes the like id and the chosen person's id: 1 for the teacher, 3 for the parent.
     */
    @Test
    public void encouragementsOfAChildOrOfMeAreListedAndOneOpens() throws Exception {
        Main main = openHome();
        main.findViewById(R.id.btn_like_mgr).performClick();
        LikeSelectActivity select = started(LikeSelectActivity.class, shadowOf(main).getNextStartedActivity());
        ListView people = select.findViewById(R.id.like_list_list);
        for (int who = 0; who < 2; who++) {
            people.performItemClick(row(people, who), who, 0);
            LikeListActivity likes = started(LikeListActivity.class, shadowOf(select).getNextStartedActivity());
            ListView list = likes.findViewById(R.id.like_list_list);
            // The adapter is set only after loading, and item 0 must be a real entry before its
            // row can be read.
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getItemAtPosition(0) != null);
            assertEquals("张老师教师给王小明家长鼓励|2024-03-04", texts(row(list, 0)));
            row(list, 0).performClick();
            Intent detail = shadowOf(likes).getNextStartedActivity();
            assertEquals(LikeDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertEquals(1, detail.getIntExtra("id", 0));
            assertEquals(who == 0 ? 1 : 3, detail.getIntExtra("userId", 0));
        }
    }

    /**
     * 21 inserted rows plus the stored one make 22 encouragements by the teacher. The first page
     * holds 20 of them; the two left come in on the next page.
     */
    @Test
    public void encouragementsPageOnAfterAPageWasRefused() throws Exception {
        for (int i = 0; i < 21; i++) {
            Map<String, Object> l = new HashMap<>();
            l.put("title", "张老师教师给王小明家长鼓励");
            l.put("contents", "表扬" + i);
            l.put("author_id", 1);
            l.put("receiver_id", 3);
            l.put("createtime", "2024-03-05 10:00:00");
            l.put("att_list", new ArrayList<>());
            server.insert("likes", l);
        }
        openHome();
        // The list is opened directly for the signed-in teacher, without going through the picker;
        // `openHome` has already logged in.
        LikeListActivity likes = started(LikeListActivity.class, new Intent(ac, LikeListActivity.class).putExtra("user", ac.getLoginInfo()));
        PagingListView list = likes.findViewById(R.id.like_list_list);
        waitFor(() -> list.getAdapter().getCount() == 21); // a full page and the footer
        // the session has lapsed, so the next page is refused; signed in again, a scroll loads it
        refused(() -> list.onScroll(list, 0, list.getCount(), list.getCount()));
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor(() -> list.getAdapter().getCount() == 23);
    }

    /**
     * The detail for like id 1 shows its title, content, an author label, the author's role and
     * the day part of its time.
     */
    @Test
    public void encouragementDetailShowsItsTextAuthorAndDay() throws Exception {
        openHome();
        LikeDetailActivity d = started(LikeDetailActivity.class, new Intent(ac, LikeDetailActivity.class).putExtra("id", 1).putExtra("userId", 3));
        waitFor(() -> text(d, R.id.like_detail_content).length() > 0);
        assertEquals("张老师教师给王小明家长鼓励", text(d, R.id.like_detail_userName));
        assertEquals("王小明这周主动帮助同学整理玩具，值得表扬！", text(d, R.id.like_detail_content));
        assertEquals("表扬人：张老师", text(d, R.id.like_detail_author));
        assertEquals("教师", text(d, R.id.like_detail_author_role));
        assertEquals("2024-03-04", text(d, R.id.like_detail_time));
    }

    /**
     * The letter from today comes first. The expected day is formatted from the current date in
     * the same pattern the row shows. Clicking the older letter passes its id 1.
     */
    @Test
    public void thankYouLettersFromParentsAreListedNewestFirst() throws Exception {
        Main main = openHome();
        main.findViewById(R.id.btn_thank_mgr).performClick();
        ThankListActivity thanks = started(ThankListActivity.class, shadowOf(main).getNextStartedActivity());
        ListView list = thanks.findViewById(R.id.thank_list_list);
        waitFor(() -> list.getAdapter().getCount() >= 2);
        assertEquals("王小明家长发给张老师的感谢信|" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texts(row(list, 0)));
        assertEquals("陈小红家长发给张老师的感谢信|2024-03-02", texts(row(list, 1)));
        list.performItemClick(row(list, 1), 1, 0);
        Intent detail = shadowOf(thanks).getNextStartedActivity();
        assertEquals(ThankDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
    }

    /**
     * Letter id 1 shows its text, the parent as author, its day and the teacher it was sent to.
     */
    @Test
    public void thankYouLetterShowsItsParentTextAndDay() throws Exception {
        openHome();
        ThankDetailActivity d = started(ThankDetailActivity.class, new Intent(ac, ThankDetailActivity.class).putExtra("id", 1));
        waitFor(() -> text(d, R.id.thank_detail_content).length() > 0);
        assertEquals("感谢张老师这学期对小红的耐心照顾，孩子每天都很开心。", text(d, R.id.thank_detail_content));
        assertEquals("陈小红", text(d, R.id.thank_detail_Author));
        assertEquals("2024-03-02", text(d, R.id.thank_detail_time));
        assertEquals("张老师", text(d, R.id.thank_detail_UserName));
    }

    // ---- helpers ----

    /** Opens the composer from the home menu's send mode for the parent at the given row. */
    private NewLike newLike(int parent) throws Exception {
        // A fresh home is opened on each call, so several composers can be built in one test.
        Main main = openHome();
        shadowOf(main).clickMenuItem(R.id.menu_main_like);
        LikeSelectActivity send = started(LikeSelectActivity.class, shadowOf(main).getNextStartedActivity());
        ListView parents = send.findViewById(R.id.like_list_list);
        // The position argument matches the row index, so `parent` counts only the parent rows of
        // send mode.
        parents.performItemClick(row(parents, parent), parent, 0);
        return started(NewLike.class, shadowOf(send).getNextStartedActivity());
    }

    /** Types the text and confirms sending; returns the service start it made, if any. */
    private Intent send(NewLike like, String text) {
        ((EditText) like.findViewById(R.id.newlike_content)).setText(text);
        // Sending is an action view on a menu item, so the screen's menu is built into a detached
        // PopupMenu menu and that view is clicked.
        Menu menu = new PopupMenu(like, like.getWindow().getDecorView()).getMenu();
        like.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_send).getActionView().performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否发送该鼓励？", shadowOf(ask).getMessage().toString());
        // The confirm dialog sends on its negative button.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the work that the click posted, so the service start is recorded before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return postLikeStart();
    }

    /** The start of PostLikeService among the services started so far (home also starts others). */
    private Intent postLikeStart() {
        // This drains the started-service queue. Starts of other services are discarded, so a
        // later call sees only starts made after this one.
        for (Intent i; (i = shadowOf(ac).getNextStartedService()) != null; )
            if (PostLikeService.class.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /**
     * Writes a 40x30 single-colour PNG to a temp file, for use as the picked photo.
     */
    private static File photo() throws Exception {
        File f = File.createTempFile("photo", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        return f;
    }

    /**
     * Checks that the intent targets the expected class, builds that activity through `setup`, and
     * idles the main looper for one second so that posted and delayed work has run.
     */
    private static <T extends Activity> T started(Class<T> type, Intent i) {
        assertEquals(type.getName(), i.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, i).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    /** Rows drawn by the tests are kept, as a list keeps its rows, for the image loader's callbacks. */
    private final List<View> drawn = new ArrayList<>();

    /**
     * The view comes from the adapter with no recycled view, so it exists without a layout pass.
     * Each call inflates a new row, and the row is kept in `drawn`.
     */
    private View row(ListView list, int position) {
        View v = list.getAdapter().getView(position, null, list);
        drawn.add(v);
        return v;
    }
}
