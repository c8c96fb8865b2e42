/*
 * Drives the teacher app under Robolectric from the home screen through the roster to one child's
 * evaluation page and its writing screen, against a local backend server. Each screen is built
 * from the intent the previous screen started, because the shadow records intents instead of
 * launching them. openRoster, openChild and openWriter chain these steps, and send and start pass
 * the writing screen's intent on to SendAssService. Tests seed state through the server
 * (wandFlower, post, server.update) or the push DAO, then use waitFor for asynchronous loads. The
 * drawn list keeps rows built by getView so that later avatar callbacks still have a live view.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.services.RankService;
import com.norteza.homebridge.teacher.services.SendAssService;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.ui.ArticleDetail;
import com.norteza.homebridge.teacher.ui.EvaluateUi;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.widget.pulltorefresh.PagingExpandableListView;
import com.norteza.homebridge.teacher.widget.pulltorefresh.XListView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Home → the children's roster → a child's evaluation page: flowers, monthly evaluations, term summaries. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationsTest extends AppTestSupport {

    /** Logs in, opens the assess tile and returns the roster screen. */
    private StudentManageActivity openRoster() throws Exception {
        // openHome comes from the support class. The assess tile below only records an intent, so
        // the roster activity has to be built here from that intent.
        Main main = openHome();
        main.findViewById(R.id.btn_assess_mgr).performClick();
        // getNextStartedActivity pops the oldest recorded intent, so each call returns a different
        // intent, or null once none are left.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StudentManageActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(StudentManageActivity.class, next).setup().get();
    }

    /** Taps the child in the roster and opens the evaluation page it starts. */
    private EvaluateUi openChild(StudentManageActivity roster, String name) {
        ListView list = roster.findViewById(R.id.assess_students_list);
        // Every row whose name matches is clicked. With duplicate names more than one intent is
        // queued and only the first is taken below. If no row matches, next is null and the
        // class-name check throws.
        for (int i = 0; i < list.getCount(); i++)
            if (name.equals(((User) list.getItemAtPosition(i)).getUserName())) list.performItemClick(null, i, i);
        Intent next = shadowOf(roster).getNextStartedActivity();
        assertEquals(EvaluateUi.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateUi.class, next).setup().get();
    }

    /** Rows drawn here are kept, as a list keeps its rows, for the avatar loads that report to them later. */
    private final List<View> drawn = new ArrayList<>();

    /**
     * Returns its argument so a built row can be kept and used in one expression.
     */
    private View keep(View row) {
        drawn.add(row);
        return row;
    }

    /**
     * Throws if the id is absent or the view it names is not a TextView.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A flower as the wand's upload (Redfl/redfl/addrf) stores it: the wand writes dates unpadded. */
    private void wandFlower(int child, Calendar at, int type) {
        // Values are strings except the row itself, matching how this upload stores them. The
        // author is always id 1.
        Map<String, Object> f = new HashMap<>();
        f.put("receiver_id", String.valueOf(child));
        f.put("author_id", "1");
        // Calendar.MONTH is zero-based, hence the +1. November 4th at 07:05 is written as
        // 2024-11-4 7:5:0, with no padding anywhere. The flower tab test checks that the app shows
        // such a time padded.
        f.put("createtime", at.get(Calendar.YEAR) + "-" + (at.get(Calendar.MONTH) + 1) + "-" + at.get(Calendar.DAY_OF_MONTH) + " 7:5:0");
        f.put("pri_type_id", String.valueOf(type));
        server.insert("flowers", f);
    }

    /**
     * The pushes are inserted after the roster is already on screen. The REC_POINT_CIRCLE
     * broadcast is what makes the roster count its unread dots again.
     */
    @Test
    public void rosterShowsEachChildWithItsUnreadEvaluationsAndOpensTheChild() throws Exception {
        StudentManageActivity roster = openRoster();
        ac.getHelper().getPushDao().Insert(new Push(75, 3, 1, 0, 0, 0));     // a new monthly evaluation of 王小明
        ac.getHelper().getPushDao().Insert(new Push(65, 3, 1, 229, 9, 3));   // a reply to a term summary of his
        ac.getHelper().getPushDao().Insert(new Push(75, 4, 2, 0, 0, 0));     // another teacher's
        roster.sendBroadcast(new Intent(Constain.REC_POINT_CIRCLE));
        // The condition holds at once, so only the wait itself runs. This gives the broadcast its
        // turn before the adapter is read.
        waitFor(() -> true);
        ListView list = roster.findViewById(R.id.assess_students_list);
        ListAdapter a = list.getAdapter();
        // The seeded class holds three children, and each gets one row.
        assertEquals(3, a.getCount());
        for (int i = 0; i < 3; i++) {
            View row = keep(a.getView(i, null, list));
            boolean first = text(row, R.id.text).equals("王小明");
            // Only the first child's row shows the dot. Its count is 2 because both pushes whose
            // second field is 3 count for that child, whatever their type. The push with 4 belongs
            // to another child.
            assertEquals(first ? View.VISIBLE : View.GONE, row.findViewById(R.id.redPoint).getVisibility());
            if (first) assertEquals("2", text(row, R.id.redpoint_count));
        }
        EvaluateUi child = openChild(roster, "陈小红");
        // The tapped child reaches the evaluation page as the serializable "user" extra. The id 4
        // proves the second name was the one clicked.
        assertEquals(4, ((User) child.getIntent().getSerializableExtra("user")).getId());
    }

    @Test
    public void childPageShowsItsFlowerTotalUnreadDotsAndWritesForTheTabShown() throws Exception {
        StudentManageActivity roster = openRoster();
        // Adds one flower for child 3 today on top of the seeded ones. The asserted total of 7
        // counts both.
        wandFlower(3, Calendar.getInstance(), 249);
        ac.getHelper().getPushDao().Insert(new Push(75, 3, 1, 0, 0, 0));
        EvaluateUi page = openChild(roster, "王小明");
        TextView total = page.findViewById(R.id.folwer_number);
        // The total arrives asynchronously, so the test waits until the field is no longer empty.
        waitFor(() -> total.getText().length() > 0);
        assertEquals("7", total.getText().toString());   // 6 red and 1 gold flowers on the server
        assertEquals("王小明", text(page.getWindow().getDecorView(), R.id.month_assess_month_txt));
        assertEquals("班级 ：小一班", text(page.getWindow().getDecorView(), R.id.class_id));
        // The unread type-75 push lights only the month tab's dot. The term tab's dot stays gone.
        assertEquals(View.VISIBLE, page.findViewById(R.id.month_redponit).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.year_redponit).getVisibility());

        page.findViewById(R.id.assess_month_radio).performClick();
        // The month radio moves the view pager to page 1. The menu item below decides what to
        // write from the page that is shown.
        waitFor(() -> ((android.support.v4.view.ViewPager) page.findViewById(R.id.assess_viewPager)).getCurrentItem() == 1);
        shadowOf(page).clickMenuItem(R.id.menu_add);
        Intent write = shadowOf(page).getNextStartedActivity();
        assertEquals(SendAssessActivity.class.getName(), write.getComponent().getClassName());
        // The writing screen receives isMonth true and the child as the User under SEND_CONTRACT.
        assertTrue(write.getBooleanExtra("isMonth", false));
        assertEquals(3, ((User) write.getSerializableExtra("SEND_CONTRACT")).getId());
        page.findViewById(R.id.assess_term_radio).performClick();
        shadowOf(page).clickMenuItem(R.id.menu_add);
        // The default passed here is true, so a missing extra would fail this check just as a
        // wrong value would.
        assertFalse(shadowOf(page).getNextStartedActivity().getBooleanExtra("isMonth", true));
    }

    @Test
    public void flowerTabShowsTodaysFlowersNewestFirstThenEarlierDaysByPage() throws Exception {
        StudentManageActivity roster = openRoster();
        wandFlower(3, Calendar.getInstance(), 248);
        Calendar before = Calendar.getInstance();
        // A fixed earlier day, later expected as its own row in the earlier-days group.
        before.set(2024, Calendar.NOVEMBER, 4);
        wandFlower(3, before, 249);
        EvaluateUi page = openChild(roster, "王小明");
        PagingExpandableListView list = page.findViewById(R.id.flower_lv);
        ExpandableListAdapter flowers = list.getExpandableListAdapter();
        // Today's group reaches three rows: the seeded ones plus the wand flower added above.
        waitFor(() -> flowers.getChildrenCount(0) == 3);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
        View newest = keep(flowers.getChildView(0, 0, false, null, list));
        assertEquals(today + " 10:15:00", text(newest, R.id.flower_child_item_time));
        assertEquals("张老师", text(newest, R.id.flower_child_item_teacherName));
        View oldest = keep(flowers.getChildView(0, 2, false, null, list));
        // The unpadded 7:5:0 written by wandFlower is shown as 07:05:00, and this is the oldest of
        // today's rows.
        assertEquals(today + " 07:05:00", text(oldest, R.id.flower_child_item_time));
        Spanned flower = (Spanned) ((TextView) oldest.findViewById(R.id.flower_child_item_content)).getText();
        // The content text starts with an ImageSpan, and the resource id of its drawable tells
        // which flower image was drawn.
        assertEquals(R.drawable.emi_gold_flower, shadowOf(flower.getSpans(0, 1, ImageSpan.class)[0].getDrawable()).getCreatedFromResId());
        // Before the footer is tapped, only today's group exists.
        assertEquals(1, flowers.getGroupCount());

        ListAdapter rows = list.getAdapter();
        // The flat adapter's last row is the footer view that asks for earlier days.
        View more = rows.getView(rows.getCount() - 1, null, list);
        assertEquals("查看以往红花", ((TextView) more).getText().toString());
        // page 1 refused (a restarted server knows no session): a scroll to the end asks for no next page
        int port = server.port(), toasts = ShadowToast.shownToastCount();
        server.stop();
        server = BackendServer.start(port);
        more.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // A scroll reaching the end of the list would normally ask for more. After the failed page
        // 1 it must not send a request.
        list.onScroll(list, 0, list.getCount(), list.getCount());
        // Logging in again gives the new server a session, so the next request is accepted.
        ac.login(PHONE, PASSWORD);
        // The earlier-day flower is inserted again, this time against the restarted server.
        wandFlower(3, before, 249);
        more.performClick();
        waitFor(() -> flowers.getGroupCount() == 2);
        // Two earlier days are listed, the newest first.
        assertEquals(2, flowers.getChildrenCount(1));   // two earlier days
        View day = keep(flowers.getChildView(1, 0, false, null, list));
        assertEquals("2024-11-04", text(day, R.id.flower_child_item_time));
        assertEquals("王小明", text(day, R.id.flower_child_item_studentName));
        // The content holds one character per flower, so four flowers that day give a length of 4.
        assertEquals(4, text(day, R.id.flower_child_item_content).length());   // 2 gold and 2 red that day
        assertEquals("2024-10-28", text(keep(flowers.getChildView(1, 1, false, null, list)), R.id.flower_child_item_time));
    }

    /** Posts an evaluation through the app's own call, as the writing screen's service does. */
    private int post(boolean month, int child, String title) throws Exception {
        // The recipient is written as "1-1-" followed by the child id. The same form is asserted
        // later as the posted "user" field.
        String to = "1-1-" + child;
        // Monthly evaluations carry a yyyyMM period and term summaries a year followed by a term
        // digit.
        com.norteza.homebridge.teacher.bean.Result r = month ? ac.PostMonthAsses(title, title + "的内容", to, "202611")
                : ac.PostTermAsses(title, title + "的内容", to, "20242");
        assertTrue(r.OK());
        // On success the result's content holds the new article id, which the tests use to look
        // the article up on the server.
        return Integer.parseInt(r.getContent());
    }

    /** Shows the given tab and waits for its list to hold n rows. */
    private ListView showTab(EvaluateUi page, int radio, int listId, int n) throws Exception {
        page.findViewById(radio).performClick();
        ListView list = page.findViewById(listId);
        // Header and footer rows of the pull list are subtracted, so n counts only evaluation
        // rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
        return list;
    }

    /** Pulls the list to refresh; it is laid out again (its height changes) before page 1 comes back. */
    private static void refreshAndLayOut(XListView list, int n) throws Exception {
        list.autoRefresh();
        // Shrinking the bottom by one pixel forces a layout pass while the refresh request is
        // still pending.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n);
    }

    /** Long-presses the row and picks "delete" in the option dialog. */
    private void delete(ListView list, int row) {
        // The view is null and the position is shifted past the header rows, as the list's own
        // long press would do.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row + list.getHeaderViewsCount(), 0);
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the option dialog must be the delete entry. Otherwise clicking it would
        // exercise the wrong action.
        assertEquals("删除", options.getListView().getAdapter().getItem(1).toString());
        shadowOf(options).clickOnItem(1);
    }

    /** The server's monthly evaluations (type 75) or term summaries (229), among the other articles it holds. */
    private List<Map<String, Object>> evaluations(int type) {
        List<Map<String, Object>> l = new ArrayList<>();
        // Integer.valueOf(type).equals matches only when the stored value is an Integer. A Long
        // stored with the same number would not be counted.
        for (Map<String, Object> a : server.rows("articles")) if (Integer.valueOf(type).equals(a.get("article_type_id"))) l.add(a);
        return l;
    }

    private Map<String, Object> article(int id) {
        // Returns null when no article has the id, which is how the tests check a deletion.
        for (Map<String, Object> a : server.rows("articles")) if (id == ((Number) a.get("id")).intValue()) return a;
        return null;
    }

    @Test
    public void monthTabListsTheChildsMonthlyEvaluationsOpensAndDeletesThem() throws Exception {
        StudentManageActivity roster = openRoster();
        // Child 3 gets two monthly evaluations, while child 4 and a term summary act as noise. The
        // month tab must list exactly the first two.
        int older = post(true, 3, "十月评价"), newer = post(true, 3, "十一月评价");
        post(true, 4, "陈小红的评价");
        post(false, 3, "学期总结");
        // This push points at the newer evaluation. Showing the month tab must clear every type-75
        // push.
        ac.getHelper().getPushDao().Insert(new Push(75, 3, 1, 0, newer, 0));
        EvaluateUi page = openChild(roster, "王小明");
        ListView list = showTab(page, R.id.assess_month_radio, R.id.month_assess_content_lv, 2);
        assertEquals(0, ac.getHelper().getPushDao().countByType(75));
        View top = keep(list.getAdapter().getView(list.getHeaderViewsCount(), null, list));
        // The first row under the headers is the newer evaluation, so the list runs newest first.
        assertEquals("十一月评价", text(top, R.id.circle_item_title));
        assertEquals("十一月评价的内容", text(top, R.id.circle_item_content));

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent read = shadowOf(page).getNextStartedActivity();
        assertEquals(ArticleDetail.class.getName(), read.getComponent().getClassName());
        assertEquals(newer, read.getIntExtra("articleId", 0));
        // The article screen receives the id and the kind "month" for this tab.
        assertEquals("month", read.getStringExtra("type"));
        // A refresh must bring back the same two rows.
        refreshAndLayOut((XListView) list, 2);

        delete(list, 0);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        assertNull(article(newer));
        // Deleting the top row removes only the newer article on the server. The older one keeps
        // its title.
        assertEquals("十月评价", article(older).get("title"));
    }

    @Test
    public void termTabListsOnlyTermSummariesOpensAndDeletesThem() throws Exception {
        StudentManageActivity roster = openRoster();
        int summary = post(false, 3, "2024秋季学期总结");
        post(true, 3, "十一月评价");
        EvaluateUi page = openChild(roster, "王小明");
        // Only the term summary is listed, even though child 3 also has a monthly evaluation.
        ListView list = showTab(page, R.id.assess_term_radio, R.id.term_assess_content_lv, 1);
        assertEquals("2024秋季学期总结", text(keep(list.getAdapter().getView(list.getHeaderViewsCount(), null, list)), R.id.circle_item_title));
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals("term", shadowOf(page).getNextStartedActivity().getStringExtra("type"));
        refreshAndLayOut((XListView) list, 1);
        delete(list, 0);
        waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 0);
        assertNull(article(summary));
        assertTrue(evaluations(229).isEmpty());
        // After the deletion no type-229 article remains, while the monthly one with period 202611
        // is untouched.
        assertEquals("202611", evaluations(75).get(0).get("month"));
    }

    /** Roster → 王小明 → the month or term tab → "+": the writing screen. */
    private SendAssessActivity openWriter(boolean month) throws Exception {
        EvaluateUi page = openChild(openRoster(), "王小明");
        page.findViewById(month ? R.id.assess_month_radio : R.id.assess_term_radio).performClick();
        shadowOf(page).clickMenuItem(R.id.menu_add);
        while (shadowOf(ac).getNextStartedService() != null) ;   // the ones home started
        return Robolectric.buildActivity(SendAssessActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    /** The text view showing this text, on the screen or in its action bar. */
    private static TextView shown(View v, String text) {
        // contentEquals compares any CharSequence, so spanned text matches too. The search is
        // depth-first and returns the first match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = shown(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps send and confirms; returns the service the screen starts, or null. */
    private Intent send(SendAssessActivity write, String content) {
        ((EditText) write.findViewById(R.id.edit_content)).setText(content);
        // The action bar's menu views exist only after the main looper has run for a while.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the action bar builds its menu
        ((View) shown(write.getWindow().getDecorView(), "发送").getParent()).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否发送该评价", shadowOf(ask).getMessage().toString());
        // The confirmation dialog's positive button is what actually starts sending.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Null when validation stopped the send, because then no service was started.
        return shadowOf(ac).getNextStartedService();
    }

    private SendAssService start(Intent intent) {
        assertEquals(SendAssService.class.getName(), intent.getComponent().getClassName());
        // Only create is called. onStartCommand is then called by hand with start id 1, so a test
        // can issue a second command with id 2.
        SendAssService service = Robolectric.buildService(SendAssService.class, intent).create().get();
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    @Test
    public void writingAMonthlyEvaluationPostsItThenShowsCoinsAndRefreshesTheRank() throws Exception {
        SendAssessActivity write = openWriter(true);
        TextView period = write.findViewById(R.id.moonText);
        Calendar month = Calendar.getInstance();
        // The period starts at the current month, formatted as yyyyMM.
        assertEquals(new SimpleDateFormat("yyyyMM").format(month.getTime()), period.getText().toString());
        write.findViewById(R.id.sapreButton).performClick();
        month.add(Calendar.MONTH, -1);
        // Stepping back one month updates the tag, which holds the period that is posted.
        assertEquals(new SimpleDateFormat("yyyyMM").format(month.getTime()), period.getTag());
        // With an empty title the hint, built from the stepped month, is what gets posted as the
        // title.
        String title = new SimpleDateFormat("yyyy年MM月").format(month.getTime()) + "评价";
        assertEquals(title, ((EditText) write.findViewById(R.id.edit_title)).getHint().toString());
        assertEquals("王小明", ((TextView) ((ViewGroup) write.findViewById(R.id.sendToLayout)).getChildAt(0)).getText().toString());

        SendAssService service = start(send(write, "本月进步很大，会自己穿衣服了。"));
        // The screen finishes as soon as the service is started, before the post completes.
        assertTrue(write.isFinishing());
        // The service stops itself once its queued posts are done.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        Map<String, Object> posted = evaluations(75).get(0);
        assertEquals(title, posted.get("title"));
        assertEquals("本月进步很大，会自己穿衣服了。", posted.get("contents"));
        assertEquals("1-1-3", posted.get("user"));
        assertEquals(period.getTag(), posted.get("month"));
        assertEquals("王小明", posted.get("stu_name"));
        // After a successful post the service starts RankService, which is then built and run by
        // hand.
        assertEquals(RankService.class.getName(), shadowOf(ac).getNextStartedService().getComponent().getClassName());
        Robolectric.buildService(RankService.class).create().get().getRank();
        // The points property rises from the seeded 17 to 18.
        assertEquals("18", ac.getProperty("points")); // the seeded 17 and one for the evaluation
        waitFor(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() instanceof ImageView);
        ImageView coins = (ImageView) ShadowToast.getLatestToast().getView();
        assertEquals(R.drawable.jfanim10, shadowOf(coins.getDrawable()).getCreatedFromResId());
        // A successful post leaves no notification.
        assertTrue(shadowOf((NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void contentMustHoldOneTo500Characters() throws Exception {
        SendAssessActivity write = openWriter(true);
        // An empty text starts no service and shows a toast instead.
        assertNull(send(write, ""));
        assertTrue(ShadowToast.showedToast("未填写内容"));
        // 501 characters are refused and the screen stays open. Exactly 500 pass and reach the
        // service unchanged.
        assertNull(send(write, "好".repeat(501)));
        assertTrue(ShadowToast.showedToast("内容不能超过500字"));
        assertFalse(write.isFinishing());
        assertEquals(500, send(write, "好".repeat(500)).getStringExtra("content").length());
    }

    @Test
    public void aFailedPostOffersToPostAgain() throws Exception {
        SendAssessActivity write = openWriter(true);
        Intent intent = send(write, "这个月很棒");
        Map<String, Object> moved = new HashMap<>();
        moved.put("class_id", 2);
        // Moving child 3 to class 2 makes the server refuse the post.
        server.update("users", 3, moved);   // meanwhile the child has left the class: the server refuses
        SendAssService service = start(intent);
        // A second command with start id 2 arrives while the first is still in progress, so both
        // are pending when the failure shows.
        service.onStartCommand(new Intent(intent).putExtra("content", "下个月继续加油"), 0, 2);   // a second one meanwhile
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof PostFailDialog);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发表失败", shadowOf(failed).getMessage().toString());
        NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is waited for until its text starts with the failure prefix.
        waitFor(() -> shadowOf(nm).getNotification(1) != null
                && shadowOf(shadowOf(nm).getNotification(1)).getContentText().toString().startsWith("发表失败："));
        // Nothing was stored on the server.
        assertTrue(evaluations(75).isEmpty());

        moved.put("class_id", 1);
        server.update("users", 3, moved);
        // The child is moved back first, so pressing the neutral button to post again succeeds.
        failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();   // 重新发表
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals("这个月很棒", evaluations(75).get(0).get("contents"));
        // Both pending posts are stored, and in the order they were started.
        assertEquals("下个月继续加油", evaluations(75).get(1).get("contents"));
    }

    @Test
    public void theWritingScreenOpensWithoutAChild() throws Exception {
        SendAssessActivity write = Robolectric.buildActivity(SendAssessActivity.class,
                new Intent(ac, SendAssessActivity.class).putExtra("isMonth", false)).setup().get();
        // Without a User extra the recipient area stays empty, and the screen still opens.
        assertEquals(0, ((ViewGroup) write.findViewById(R.id.sendToLayout)).getChildCount());
    }

    /** Starts the term stepper at the 15th of the given month. */
    private static void termFrom(SendAssessActivity write, int year, int month) throws Exception {
        // tCal is private, so reflection sets the date the term stepper starts from.
        Field at = SendAssessActivity.class.getDeclaredField("tCal");
        at.setAccessible(true);
        Calendar c = Calendar.getInstance();
        // The month is zero-based, as Calendar constants are. Day 15 keeps month arithmetic away
        // from month ends.
        c.set(year, month, 15);
        at.set(write, c);
    }

    private static void step(SendAssessActivity write, int button, String term, String shown) {
        write.findViewById(button).performClick();
        TextView period = write.findViewById(R.id.moonText);
        // The tag holds the year followed by 1 for spring or 2 for autumn. The text shows the year
        // with the season.
        assertEquals(term, period.getTag());
        assertEquals(shown, period.getText().toString());
    }

    @Test
    public void termIsSpringFromMarchToJulyAndAutumnFromAugustToFebruary() throws Exception {
        SendAssessActivity write = openWriter(false);
        termFrom(write, 2027, Calendar.JANUARY);
        // January 2027 lies in the autumn term of 2026, so a previous step lands in July 2026,
        // tagged 20261.
        step(write, R.id.sapreButton, "20261", "2026春季");    // July 2026
        step(write, R.id.sanextButton, "20262", "2026秋季");   // January 2027
        step(write, R.id.sanextButton, "20271", "2027春季");   // July 2027
        termFrom(write, 2026, Calendar.SEPTEMBER);
        // From September 2026, the autumn term of 2026, a previous step gives that year's spring
        // term.
        step(write, R.id.sapreButton, "20261", "2026春季");    // March 2026
        termFrom(write, 2026, Calendar.AUGUST);
        step(write, R.id.sapreButton, "20261", "2026春季");    // March 2026
        step(write, R.id.sanextButton, "20262", "2026秋季");   // September 2026
        // The title hint names the selected term.
        assertEquals("2026秋季学期总结", ((EditText) write.findViewById(R.id.edit_title)).getHint().toString());

        Intent intent = send(write, "这学期学会了很多儿歌。");
        // The Type extra is 2 for a term summary.
        assertEquals(2, intent.getIntExtra("Type", 0));
        SendAssService service = start(intent);
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        // The summary is stored with the selected term under "term".
        assertEquals("20262", evaluations(229).get(0).get("term"));
    }
}
