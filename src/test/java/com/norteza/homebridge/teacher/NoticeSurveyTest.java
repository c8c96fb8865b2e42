/*
 * Robolectric tests for the class notice screens (list, new notice, detail with replies, deletion,
 * viewer statistics) and the survey screens (list, vote, results), run against the inherited
 * `server`. Screens are built from intents captured after clicks. After a short looper idle for
 * their delayed first load, each test polls `waitFor` until the background data arrives.
 * Assertions compare on-screen text, flattened by `texts` and `rows`, with the rows the server
 * stored. `position` converts item indexes to flat list positions past any header rows, and `row`
 * keeps every row view it builds in `drawn`.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.NewNote;
import com.norteza.homebridge.teacher.ui.NoteDetail;
import com.norteza.homebridge.teacher.ui.NoteUi;
import com.norteza.homebridge.teacher.ui.SurveyDetail;
import com.norteza.homebridge.teacher.ui.SurveyListUi;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Class notices (list, new, detail with replies, delete, views) and surveys (list, vote, totals). */
@RunWith(RobolectricTestRunner.class)
public class NoticeSurveyTest extends AppTestSupport {

    /**
     * The notice list shows the first notice with a reply count of 2 and the second notice with
     * its red point hidden. Tapping the second notice starts `NoteDetail` with id 2.
     */
    @Test
    public void noticeListShowsTheClassNoticesNewestFirstWithTheirReplyCounts() throws Exception {
        Main main = openHome();
        // Two push records go into the local push table before the list screen opens.
        for (int i = 0; i < 2; i++) ac.getHelper().getPushDao().Insert(new Push(65, 0, 1, 252, 1, 3 + i));
        NoteUi notes = next(main, R.id.btn_note_mgr, NoteUi.class);
        ListView list = notes.findViewById(R.id.note_noteLv);
        // `rows` skips header and footer entries, so a size of 2 means exactly two notices.
        waitFor(() -> rows(list).size() == 2);
        assertTrue(rows(list).get(0), rows(list).get(0).startsWith("春游通知|本周五组织春游"));
        assertTrue(rows(list).get(0).endsWith("|2"));
        assertTrue(rows(list).get(1).startsWith("家长会通知|"));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.layout_redpoint).getVisibility());

        // The click uses the flat position of item 1, past any header, and passes a freshly built
        // row as the clicked view.
        list.performItemClick(row(list, 1), position(list, 1), 0);
        Intent detail = shadowOf(notes).getNextStartedActivity();
        assertEquals(NoteDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("id", 0));
    }

    /**
     * The deadline defaults to a week ahead. Sending stores a third notice whose title is today's
     * date in the `M月d日` pattern plus a suffix, whose end time is the deadline at 23:59:59,
     * addressed to target 1 and written by author 1.
     */
    @Test
    public void newNoticeIsSentForTheClassWithItsDeadline() throws Exception {
        NewNote note = newNote();
        assertEquals(day(7), text(note, R.id.new_note_start_time));
        ((EditText) note.findViewById(R.id.new_note_content_edt)).setText("明天请穿园服。");
        send(note);
        waitFor(note::isFinishing);
        assertTrue(ShadowToast.showedToast("发送成功"));
        // Index 2 is the third row, after the two seeded notices.
        Map<String, Object> row = server.rows("notes").get(2);
        assertEquals("明天请穿园服。", row.get("contents"));
        assertEquals(new SimpleDateFormat("M月d日").format(Calendar.getInstance().getTime()) + "通知", row.get("title"));
        assertEquals(day(7) + " 23:59:59", row.get("endtime"));
        assertEquals("1", String.valueOf(row.get("for_someone_id")));
        assertEquals(1, row.get("author_id"));
    }

    /**
     * A deadline of today is refused and the field keeps its week-ahead value, while three days
     * ahead is accepted. Sending with no content is then refused, the screen stays open and the
     * server still has two notices.
     */
    @Test
    public void noticeWithoutContentOrWithADeadlineNotAfterTodayIsRefused() throws Exception {
        NewNote note = newNote();
        // Offset 0 picks today; the date only takes effect when the positive button is pressed.
        DatePickerDialog picker = pickDate(note, 0);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(ShadowToast.showedToast("截止日期不能大于当前日期"));
        assertEquals(day(7), text(note, R.id.new_note_start_time));
        click(pickDate(note, 3).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(day(3), text(note, R.id.new_note_start_time));

        send(note);
        assertTrue(ShadowToast.showedToast("通知内容不能为空"));
        assertFalse(note.isFinishing());
        assertEquals(2, server.rows("notes").size());
    }

    /**
     * A reply aimed at a parent's reply is stored for that parent. Repeating it through the child
     * row gets the server's 7101 answer, which the screen treats as sent. The author then deletes
     * the notice, and the list drops it after receiving the detail's result.
     */
    @Test
    public void noticeDetailRepliesToAParentAndTheAuthorDeletesIt() throws Exception {
        NoteDetail detail = noteDetail(1);
        assertEquals("春游通知", text(detail, R.id.note_detail_title));
        assertEquals("张老师", text(detail, R.id.note_detail_author));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.note_delete).getVisibility());
        ExpandableListView replies = detail.findViewById(R.id.note_comment_lv);
        waitFor(() -> replies.getExpandableListAdapter().getGroupCount() == 2);
        View group = replies.getExpandableListAdapter().getGroupView(0, true, null, replies);
        assertEquals("王小明", ((TextView) group.findViewById(R.id.reply_item_group_userName)).getText().toString());

        // a reply to the parent's reply goes under it, to that parent
        replies.performItemClick(group, replies.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        reply(detail, "带上午饭，谢谢配合。");
        waitFor(detail::isFinishing);
        // `receiver_id` 3 is that parent, `link_id` 1 is the notice and `sender_id` 1 is the
        // teacher.
        Map<String, Object> sent = server.rows("note_replies").get(2);
        assertEquals(3, sent.get("receiver_id"));
        assertEquals(1, sent.get("link_id"));
        assertEquals(1, sent.get("sender_id"));

        // the same reply again: the server answers 7101, which the screen takes as sent
        NoteDetail again = noteDetail(1);
        ExpandableListView list = again.findViewById(R.id.note_comment_lv);
        waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 2 && list.getExpandableListAdapter().getChildrenCount(0) == 1);
        // This time the tap targets child (0,0), which is the reply just stored under the first
        // group.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        reply(again, "带上午饭，谢谢配合。");
        waitFor(again::isFinishing);
        // No dialog is left showing, yet `note_replies` stays at three rows, so the screen closed
        // on the 7101 answer without the server adding anything.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, server.rows("note_replies").size());

        // the author deletes it from the list's detail, and the list drops it
        NoteUi notes = started(NoteUi.class, new Intent(ac, NoteUi.class));
        ListView noteList = notes.findViewById(R.id.note_noteLv);
        waitFor(() -> rows(noteList).size() == 2);
        noteList.performItemClick(row(noteList, 0), position(noteList, 0), 0);
        // `NoteUi` starts the detail for a result, so the request intent is kept to hand the
        // result back later.
        ShadowActivity.IntentForResult open = shadowOf(notes).getNextStartedActivityForResult();
        NoteDetail mine = Robolectric.buildActivity(NoteDetail.class, open.intent).setup().get();
        waitFor(() -> mine.findViewById(R.id.main_linearlayout).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.note_delete).performClick();
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(mine::isFinishing);
        assertTrue(ShadowToast.showedToast("删除"));
        assertEquals(1, server.rows("notes").size());
        // Deleting notice 1 also removed every reply that belonged to it.
        assertTrue(server.rows("note_replies").isEmpty());
        // The list shows one notice only after the detail's result code and intent are delivered
        // back to `NoteUi`.
        shadowOf(notes).receiveResult(open.intent, shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        assertEquals(1, rows(noteList).size());
        assertTrue(rows(noteList).get(0).startsWith("家长会通知|"));
    }

    /**
     * Tapping the notice's own text after a parent's reply aims the reply back at the notice. A
     * send without a session fails with `PostFailDialog`, and the retry, pressed once the cookie
     * is restored, stores the reply.
     */
    @Test
    public void aReplyToTheNoticeItselfIsKeptWhenSendingFailsAndRetryResendsIt() throws Exception {
        NoteDetail detail = noteDetail(1);
        ExpandableListView replies = detail.findViewById(R.id.note_comment_lv);
        waitFor(() -> replies.getExpandableListAdapter().getGroupCount() == 2);
        // a parent's reply tapped first, then the notice's own text: the reply goes to the notice
        replies.performItemClick(null, replies.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
        detail.findViewById(R.id.note_detail_content).performClick();
        // the session has lapsed, so the server refuses the reply; retry, three seconds on, sends it
        AppConfig config = AppConfig.getAppConfig(ac);
        String cookie = config.get(AppConfig.CONF_COOKIE);
        config.remove(AppConfig.CONF_COOKIE);
        reply(detail, "好的，按时到。");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PostFailDialog && ShadowDialog.getLatestDialog().isShowing());
        config.set(AppConfig.CONF_COOKIE, cookie);
        // `Thread.sleep` passes wall-clock time, not looper time, and leaves a 100 ms margin over
        // three seconds.
        Thread.sleep(3100);
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL));
        waitFor(detail::isFinishing);
        Map<String, Object> sent = server.rows("note_replies").get(2);
        assertEquals("好的，按时到。", sent.get("contents"));
        // A reply to the notice itself is stored with `link_id` 0 and `receiver_id` 1, unlike the
        // `link_id` 1, `receiver_id` 3 of a reply to a parent.
        assertEquals(List.of(0, 1), List.of(sent.get("link_id"), sent.get("receiver_id")));
    }

    /**
     * Notice 2 is past its deadline and written by someone else, so both the reply box and the
     * delete button are gone. On notice 1 an empty reply and a 301-character reply are refused,
     * both screens stay open and no reply row is added.
     */
    @Test
    public void replyBoxIsGoneAfterTheDeadlineAndRepliesNeedOneTo300Characters() throws Exception {
        NoteDetail closed = noteDetail(2);
        assertEquals("家长会通知", text(closed, R.id.note_detail_title));
        assertEquals("李园长", text(closed, R.id.note_detail_author));
        assertEquals(View.GONE, closed.findViewById(R.id.reply_layout).getVisibility());
        assertEquals(View.GONE, closed.findViewById(R.id.note_delete).getVisibility());

        NoteDetail open = noteDetail(1);
        assertEquals(View.VISIBLE, open.findViewById(R.id.reply_layout).getVisibility());
        reply(open, "");
        assertTrue(ShadowToast.showedToast("回复不能为空"));
        NoteDetail second = noteDetail(1);
        // `new char[301]` holds 301 NUL characters, each replaced by the same character, giving
        // one character over the 300 limit.
        reply(second, new String(new char[301]).replace('\0', '好'));
        assertTrue(ShadowToast.showedToast("回复不能超过300字"));
        assertFalse(open.isFinishing() || second.isFinishing());
        assertEquals(2, server.rows("note_replies").size());
    }

    /**
     * The author's view button opens statistics that list two viewers with their view times.
     * Opening the principal's notice beforehand records the teacher as a viewer of notice 2.
     */
    @Test
    public void authorSeesWhoViewedTheNotice() throws Exception {
        // This detail is opened only so that its view row can be checked at the end.
        noteDetail(2);
        NoteDetail mine = noteDetail(1);
        mine.findViewById(R.id.note_view).performClick();
        Intent i = shadowOf(mine).getNextStartedActivity();
        noteStatisticsActivity stats = started(noteStatisticsActivity.class, i);
        ListView list = stats.findViewById(R.id.statistics_all_list);
        waitFor(() -> rows(list).size() == 2);
        // The expected view time is today at 08:30:00, so the seeded view is dated relative to the
        // current day.
        assertEquals("王小明|" + day(0) + " 08:30:00", rows(list).get(0));
        assertTrue(rows(list).get(1).startsWith("陈小红|"));
        // opening the principal's notice counted the teacher as its viewer
        assertEquals(1, server.rows("note_views").get(2).get("user_id"));
        assertEquals(2, server.rows("note_views").get(2).get("note_id"));
    }

    /**
     * Surveys are listed newest first, and tapping the older one starts its detail with id 1.
     */
    @Test
    public void surveyListShowsTheSchoolSurveysNewestFirst() throws Exception {
        SurveyListUi surveys = next(openHome(), R.id.btn_surevy, SurveyListUi.class);
        ListView list = surveys.findViewById(R.id.survey_surveyLv);
        waitFor(() -> rows(list).size() == 2);
        assertEquals("六一活动方式调查|2024-05-10 10:00:00", rows(list).get(0));
        assertEquals("午餐满意度调查|2024-04-02 10:00:00", rows(list).get(1));
        list.performItemClick(row(list, 1), position(list, 1), 0);
        assertEquals(1, shadowOf(surveys).getNextStartedActivity().getIntExtra("id", 0));
    }

    /**
     * Voting for option 1 raises the total from 0 to 1 and stores vote 1 and option 1 for user 1.
     * A second visit switches to the results page and shows one vote on the first option.
     */
    @Test
    public void votingShowsTheTotalsAndASecondVisitShowsTheVoteIsIn() throws Exception {
        openHome();
        SurveyDetail survey = surveyDetail(1);
        assertEquals("午餐满意度调查", text(survey, R.id.survey_title));
        assertEquals("李园长", text(survey, R.id.name));
        ListView options = survey.findViewById(R.id.surveyType_lv);
        waitFor(() -> options.getAdapter().getCount() == 2);
        assertEquals("0", text(survey, R.id.survey_TotalNum));
        View first = options.getAdapter().getView(0, null, options);
        assertEquals("满意", ((TextView) first.findViewById(R.id.surveyType_content)).getText().toString());
        first.findViewById(R.id.surveyType_yes).performClick();
        // The total is polled because it changes only when the vote request completes.
        waitFor(() -> "1".equals(text(survey, R.id.survey_TotalNum)));
        assertTrue(ShadowToast.showedToast("投票成功"));
        Map<String, Object> vote = server.rows("survey_votes").get(2);
        assertEquals(1, vote.get("vote_id"));
        assertEquals(1, vote.get("vote_opt_id"));
        assertEquals(1, vote.get("user_id"));

        SurveyDetail again = surveyDetail(1);
        ViewSwitcher switcher = again.findViewById(R.id.survey_switcher);
        ListView results = again.findViewById(R.id.surveyType_result__lv);
        waitFor(() -> results.getAdapter().getCount() == 2);
        // Child 1 of the switcher is the results page, shown because this user has already voted.
        assertEquals(1, switcher.getDisplayedChild());
        assertEquals("1 : 满意|1人", texts(results.getAdapter().getView(0, null, results)));
        assertEquals("2 : 一般|0人", texts(results.getAdapter().getView(1, null, results)));
        assertEquals("1", text(again, R.id.survey_choiceNum));
    }

    // ---- helpers ----

    private static String day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Clicks `button`, checks that the recorded intent targets `type`, and then builds that
     * screen.
     */
    private <T extends Activity> T next(Activity from, int button, Class<T> type) {
        from.findViewById(button).performClick();
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return started(type, i);
    }

    /** Builds a started screen and lets its delayed first load begin. */
    private static <T extends Activity> T started(Class<T> type, Intent i) {
        T a = Robolectric.buildActivity(type, i).setup().get();
        // One simulated second on the main looper lets the delayed first load begin. Callers still
        // poll for its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return a;
    }

    private NewNote newNote() throws Exception {
        Main main = openHome();
        // `clickMenuItem` picks the new-notice entry from `Main`'s options menu.
        shadowOf(main).clickMenuItem(R.id.menu_main_note);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(NewNote.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(NewNote.class, i).setup().get();
    }

    /**
     * Clicking the date field opens the picker, which is set to `days` from today. The caller
     * still has to press a button to apply the date.
     */
    private static DatePickerDialog pickDate(NewNote note, int days) {
        note.findViewById(R.id.new_note_start_time).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    private static void click(View v) {
        v.performClick();
        // Idling runs the main-thread work the click posted, such as dialog callbacks, before the
        // caller's next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void send(NewNote note) {
        // A `PopupMenu` provides an empty `Menu` for `onCreateOptionsMenu` to fill, so the send
        // item's action view can be clicked directly.
        Menu menu = new PopupMenu(note, note.getWindow().getDecorView()).getMenu();
        note.onCreateOptionsMenu(menu);
        menu.findItem(R.id.menu_send).getActionView().performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // Sending has to ask for confirmation first, and the positive button confirms it.
        assertEquals("是否发送该通知", shadowOf(ask).getMessage().toString());
        click(ask.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private NoteDetail noteDetail(int id) throws Exception {
        // `openHome` runs only when no user id is stored, so several detail screens in one test
        // share one login.
        if (ac.getProperty("user.uid") == null) openHome();
        NoteDetail d = Robolectric.buildActivity(NoteDetail.class, new Intent(ac, NoteDetail.class).putExtra("id", id)).setup().get();
        // The main layout becoming visible marks the detail's data as loaded.
        waitFor(() -> d.findViewById(R.id.main_linearlayout).getVisibility() == View.VISIBLE);
        return d;
    }

    /**
     * Fills the reply box and submits without waiting, leaving the caller to check the outcome.
     */
    private static void reply(NoteDetail d, String s) {
        ((EditText) d.findViewById(R.id.reply_replyEdit)).setText(s);
        d.findViewById(R.id.reply_replySubmit).performClick();
    }

    private SurveyDetail surveyDetail(int id) throws Exception {
        SurveyDetail d = Robolectric.buildActivity(SurveyDetail.class, new Intent(ac, SurveyDetail.class).putExtra("id", id)).setup().get();
        waitFor(() -> d.findViewById(R.id.main_linearlayout).getVisibility() == View.VISIBLE);
        return d;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of a list's item rows (not its headers or footers), as the app's adapter draws them. */
    private static List<String> rows(ListView list) {
        // `getItemAtPosition` returns null for header and footer positions, and those positions
        // are skipped.
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) if (list.getItemAtPosition(i) != null) l.add(texts(list.getAdapter().getView(i, null, list)));
        return l;
    }

    /**
     * Counts past the leading positions whose item is null; with one header row, item 1 is at flat
     * position 2.
     */
    private static int position(ListView list, int item) {
        int p = 0;
        while (list.getItemAtPosition(p) == null) p++;
        return p + item;
    }

    /** Rows drawn by the tests are kept, as a list keeps its rows, for the image loader's callbacks. */
    private final List<View> drawn = new ArrayList<>();

    /**
     * Builds the row at the item's flat position and keeps it in `drawn` so it stays referenced.
     */
    private View row(ListView list, int item) {
        View v = list.getAdapter().getView(position(list, item), null, list);
        drawn.add(v);
        return v;
    }

    /** The non-empty texts shown in a view, joined with '|'. */
    static String texts(View v) {
        // A view that is not `VISIBLE` adds nothing, so hidden or gone parts of a row drop out of
        // the joined text.
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                String t = texts(((ViewGroup) v).getChildAt(i));
                // Empty child texts are skipped and a `|` goes only between entries. For example,
                // two text views reading `1 : 满意` and `1人` join as `1 : 满意|1人`.
                if (!t.isEmpty()) b.append(b.length() > 0 ? "|" : "").append(t);
            }
        return b.toString();
    }
}
