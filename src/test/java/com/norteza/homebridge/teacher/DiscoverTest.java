/*
 * Exercises the discover tab of the home screen and every screen it opens: the rankings hub and
 * points pages, ad lists leading to an in-app web page, check-in overview and calendar, the weekly
 * timetable, and a few links. The helper next consumes the last started intent, asserts its target
 * class, builds that activity and runs 600 ms of delayed main-looper work. The helpers rows and
 * row strip any HeaderViewListAdapter, so positions count data rows only. texts flattens a row
 * into one pipe-joined string that is compared whole. Tests seed or read the server's tables and
 * use waitFor for asynchronous loads.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.CalendarDayEvent;
import com.norteza.homebridge.teacher.services.RankService;
import com.norteza.homebridge.teacher.ui.CheckActivity;
import com.norteza.homebridge.teacher.ui.ClassRankUi;
import com.norteza.homebridge.teacher.ui.CourseActivity;
import com.norteza.homebridge.teacher.ui.FindJobUi;
import com.norteza.homebridge.teacher.ui.FindStudentUi;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.RankActivity;
import com.norteza.homebridge.teacher.ui.RankDetail;
import com.norteza.homebridge.teacher.ui.RankRecordUI;
import com.norteza.homebridge.teacher.ui.WebDetailUi;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The discover tab: rankings and points, ads, check-in, timetable and web pages, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTestSupport {

    /** Home, switched to the discover tab. */
    private Main openDiscover() throws Exception {
        // Page index 2 of the main pager is the discover page. Idling lets the pager attach that
        // page's views before tests look them up.
        Main main = openHome();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Starts the activity the given one started last, and lets its delayed first load run. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // taken only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(type, intent).setup().get();
        // idleFor advances the looper clock, so tasks posted with delays up to 600 ms run.
        // Anything posted later would still be pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return a;
    }

    /** The adapter of a list, without the list's own header and footer. */
    private static Adapter rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // ListView wraps its adapter in HeaderViewListAdapter when it has headers or footers.
        // Unwrapping makes position 0 the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The row view the list shows at a position. */
    private static View row(AdapterView<?> list, int position) {
        return rows(list).getView(position, null, list);
    }

    /**
     * A TextView yields its text. A ViewGroup yields each child's result followed by '|',
     * recursing into nested groups, and any other view yields "". A rank row of five text views
     * therefore reads like "1.name|0|0|0|5|".
     */
    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        return b.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Takes the fragment for a tab from the pager's FragmentPagerAdapter and finds its list. Tab 0
     * is the school ranking and tab 1 the class ranking, matching the page titles checked below.
     */
    private static ListView rankList(RankActivity hub, int tab) {
        ViewPager pager = hub.findViewById(R.id.main_rankingpager);
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView().findViewById(R.id.content_list);
    }

    private RankActivity openHub(Main main) throws Exception {
        main.findViewById(R.id.discover_rate).performClick();
        RankActivity hub = next(main, RankActivity.class);
        // The hub counts as loaded only when both the school list has four rows and the header
        // shows the teacher's score of 17.
        waitFor(() -> rows(rankList(hub, 0)).getCount() == 4 && "17".equals(text(hub, R.id.rank_class_user_score)));
        return hub;
    }

    /**
     * The score card shows "0" until the rank service has run. The screen then picks up the new
     * points and rank only on resume. Clicking the card's container opens the rankings hub.
     */
    @Test
    public void pointsCardShowsMyPointsAndOpensTheRankingsHub() throws Exception {
        Main main = openDiscover();
        assertEquals("0", text(main, R.id.rate_score));
        // Main starts the rank service, which keeps my points and rank; the card shows them when it comes back
        Intent started;
        // Skips services started before the rank service. The do-while form takes at least one
        // intent off the queue.
        do started = shadowOf(ac).getNextStartedService();
        while (!RankService.class.getName().equals(started.getComponent().getClassName()));
        // getRank runs on a freshly created instance rather than through the queued intent. The
        // pause and resume that follow make Main read the result again.
        Robolectric.buildService(RankService.class).create().get().getRank();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("17", text(main, R.id.rate_score));
        assertEquals("2", text(main, R.id.rate_num));
        ((View) main.findViewById(R.id.rate_score).getParent()).performClick();
        assertEquals(RankActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hubShowsMyRankAndTheParentsRankingsOfSchoolAndClass() throws Exception {
        RankActivity hub = openHub(openDiscover());
        assertEquals("张老师", text(hub, R.id.rank_class_user_name));
        assertEquals("小一班", text(hub, R.id.rank_class_class_name));
        assertEquals("2", text(hub, R.id.rank_class_user_rank));
        ViewPager pager = hub.findViewById(R.id.main_rankingpager);
        assertEquals("全园排名", pager.getAdapter().getPageTitle(0));
        assertEquals("本班排名", pager.getAdapter().getPageTitle(1));
        // the whole school, most points first: name, today, yesterday, week, total
        ListView all = rankList(hub, 0);
        // The school ranking numbers rows from 1 by position, so the fourth row reads "4.".
        assertEquals("1.孙小丽|0|0|0|5|", texts(row(all, 0)));
        assertEquals("2.王小明|2|0|2|2|", texts(row(all, 1)));
        assertEquals("4.刘小刚|0|0|0|0|", texts(row(all, 3)));
        ListView mine = rankList(hub, 1);
        // The class tab loads separately. Its first row is the same parent numbered 1 within the
        // class, against 2 school-wide.
        waitFor(() -> rows(mine).getCount() == 3);
        assertEquals("1.王小明|2|0|2|2|", texts(row(mine, 0)));
        // a parent's total opens that parent's points up to today
        row(mine, 0).findViewById(R.id.full_rank_item_sum).performClick();
        RankDetail detail = next(hub, RankDetail.class);
        // The detail's rank, 2, is the parent's school-wide place, not the class place of 1.
        waitFor(() -> "2".equals(text(detail, R.id.rank_detail_user_rank)));
        assertEquals("王小明", text(detail, R.id.rank_detail_user_name));
        assertEquals("家长", text(detail, R.id.rank_detail_user_type));
        assertEquals("2", text(detail, R.id.rank_detail_user_score));
        ListView lv = detail.findViewById(R.id.rank_detail_lv);
        waitFor(() -> rows(lv).getCount() == 1);
        assertTrue(texts(row(lv, 0)).startsWith("分享照片|户外活动照片|"));
    }

    /**
     * In the teachers' ranking each teacher appears under their class name. Only the row of the
     * signed-in teacher's class opens a detail. Another teacher's row starts nothing, and this
     * holds for any cell clicked in the own row.
     */
    @Test
    public void teachersRankingOpensOnlyMyOwnDetail() throws Exception {
        RankActivity hub = openHub(openDiscover());
        hub.findViewById(R.id.rank_class_user_rank).performClick();
        ClassRankUi teachers = next(hub, ClassRankUi.class);
        ListView list = teachers.findViewById(R.id.content_list);
        waitFor(() -> rows(list).getCount() == 2);
        // teachers are named by their class
        assertEquals("1.中一班|0|0|0|20|", texts(row(list, 0)));
        assertEquals("2.小一班|7|0|7|17|", texts(row(list, 1)));
        row(list, 0).findViewById(R.id.full_rank_item_sum).performClick();
        assertNull(shadowOf(teachers).getNextStartedActivity());
        row(list, 1).findViewById(R.id.full_rank_item_today).performClick();
        Intent detail = shadowOf(teachers).getNextStartedActivity();
        assertEquals(RankDetail.class.getName(), detail.getComponent().getClassName());
        // The own row passes userid 1 and scope 0 to RankDetail.
        assertEquals(1, detail.getIntExtra("userid", 0));
        assertEquals(0, detail.getIntExtra("scope", -1));
    }

    /** My points up to today, from the hub's score; a row opens the photo or flower it was given for. */
    private RankDetail openMyPoints() throws Exception {
        RankActivity hub = openHub(openDiscover());
        hub.findViewById(R.id.rank_class_user_score).performClick();
        RankDetail detail = next(hub, RankDetail.class);
        ListView lv = detail.findViewById(R.id.rank_detail_lv);
        // My points list has five records, each naming what earned it. pointsRow looks rows up by
        // that reason text, so their order does not matter.
        waitFor(() -> rows(lv).getCount() == 5);
        return detail;
    }

    /**
     * Linear search over the data rows, building each row view fresh. It fails the test with an
     * AssertionError when no row has the reason.
     */
    private static View pointsRow(RankDetail detail, String reason) {
        ListView lv = detail.findViewById(R.id.rank_detail_lv);
        for (int i = 0; i < rows(lv).getCount(); i++)
            if (text(row(lv, i), R.id.rank_detail_item_reason).equals(reason)) return row(lv, i);
        throw new AssertionError("no row " + reason);
    }

    @Test
    public void myPointsDetailListsWhatEarnedThemAndOpensTheItem() throws Exception {
        RankDetail detail = openMyPoints();
        assertEquals("教师", text(detail, R.id.rank_detail_user_type));
        // A detail opened from the hub's score has an empty start time and today's date as its end
        // time.
        assertEquals("", text(detail, R.id.rank_detail_start_time));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), text(detail, R.id.rank_detail_end_time));
        waitFor(() -> "17".equals(text(detail, R.id.rank_detail_user_score)));
        View photo = pointsRow(detail, "发布照片");
        assertEquals("+3", text(photo, R.id.rank_detail_item_score));
        photo.findViewById(R.id.rank_detail_item_relate).performClick();
        Intent record = shadowOf(detail).getNextStartedActivity();
        assertEquals(RankRecordUI.class.getName(), record.getComponent().getClassName());
        // The photo record opens RankRecordUI with the PUBLIC_PIC type and the related item id 901
        // taken from that record.
        assertEquals(RankRecordUI.PUBLIC_PIC, record.getIntExtra("type", 0));
        assertEquals(901, record.getIntExtra("id", 0));
        pointsRow(detail, "发金花").findViewById(R.id.rank_detail_item_relate).performClick();
        assertEquals(RankRecordUI.PUBLIC_GOLD_FLOWER, shadowOf(detail).getNextStartedActivity().getIntExtra("type", 0));
        // Row 4, the last of the five, is the article record.
        assertEquals("发表文章", text(row(detail.<ListView>findViewById(R.id.rank_detail_lv), 4), R.id.rank_detail_item_reason));
    }

    @Test
    public void aReplyRecordWithNoRelatedItemTellsSo() throws Exception {
        RankDetail detail = openMyPoints();
        pointsRow(detail, "回复文章").findViewById(R.id.rank_detail_item_relate).performClick();
        // A record without a related item shows a toast carrying the record's number and starts no
        // screen.
        waitFor(() -> "没有关联的内容(7063)".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void pointsRecordShowsTheUploadedPhotoAndTheFlowersReceiver() throws Exception {
        RankDetail detail = openMyPoints();
        pointsRow(detail, "发布照片").findViewById(R.id.rank_detail_item_relate).performClick();
        // The photo record page loads the photo's description and the teacher's name.
        RankRecordUI photo = next(detail, RankRecordUI.class);
        waitFor(() -> "孩子们在草地上做游戏".equals(text(photo, R.id.record_img_des)));
        assertEquals("张老师", text(photo, R.id.record_teacher_name));
        assertEquals("上传照片一张:", text(photo, R.id.record_type));
        pointsRow(detail, "发红花").findViewById(R.id.rank_detail_item_relate).performClick();
        RankRecordUI flower = next(detail, RankRecordUI.class);
        // A flower record page shows its receiver, with the receiver-type view visible.
        waitFor(() -> "王小明".equals(text(flower, R.id.record_parent_name)));
        assertEquals("发放一朵小红花:", text(flower, R.id.record_type));
        assertEquals(View.VISIBLE, flower.findViewById(R.id.record_parent_type).getVisibility());
        pointsRow(detail, "发金花").findViewById(R.id.rank_detail_item_relate).performClick();
        assertEquals("发放一朵金花:", text(next(detail, RankRecordUI.class), R.id.record_type));
    }

    /**
     * Both ad lists load two rows each. Clicking a row opens WebDetailUi, titled by ad kind, with
     * the ad's title as an extra and the ad's url loaded.
     */
    @Test
    public void admissionsAndJobAdsOpenInTheInAppWebPage() throws Exception {
        Main main = openDiscover();
        main.findViewById(R.id.discover_student).performClick();
        FindStudentUi students = next(main, FindStudentUi.class);
        ListView list = students.findViewById(R.id.find_student_list);
        waitFor(() -> rows(list).getCount() == 2);
        assertEquals("小班插班生招收中", text(row(list, 0), R.id.find_student_item_title));
        assertEquals("阳光幼儿园秋季招生", text(row(list, 1), R.id.find_student_item_title));
        list.performItemClick(row(list, 0), 0, 0);
        WebDetailUi page = next(students, WebDetailUi.class);
        assertEquals("招生", page.getTitle().toString());
        assertEquals("小班插班生招收中", page.getIntent().getStringExtra("contentTitle"));
        // webOf expects the web page's content root to hold the WebView as its first child.
        assertEquals("http://www.school-portal.example/ads/2.html", shadowOf(webOf(page)).getLastLoadedUrl());

        main.findViewById(R.id.discover_job).performClick();
        FindJobUi jobs = next(main, FindJobUi.class);
        ListView jl = jobs.findViewById(R.id.find_job_list);
        waitFor(() -> rows(jl).getCount() == 2);
        assertEquals("招聘保育员", text(row(jl, 0), R.id.find_student_item_title));
        jl.performItemClick(row(jl, 1), 1, 0);
        WebDetailUi job = next(jobs, WebDetailUi.class);
        assertEquals("招聘", job.getTitle().toString());
        assertEquals("http://www.school-portal.example/ads/3.html", shadowOf(webOf(job)).getLastLoadedUrl());
    }

    /**
     * Nineteen more admissions ads, on top of the two already present, make 21, one more than a
     * page of 20. The seconds field is 10+i, so i=18 is both the last inserted and the latest
     * stamp, and the test expects it first.
     */
    @Test
    public void adsLoadTheNextPageAfterAFullPageOfTwenty() throws Exception {
        for (int i = 0; i < 19; i++) {
            Map<String, Object> ad = new HashMap<>();
            ad.put("type", "admissions");
            ad.put("title", "插班 " + i);
            ad.put("url", "http://www.school-portal.example/ads/x" + i + ".html");
            ad.put("img_url", "");
            ad.put("createtime", "2024-04-01 10:00:" + (10 + i));
            server.insert("ads", ad);
        }
        Main main = openDiscover();
        main.findViewById(R.id.discover_student).performClick();
        FindStudentUi students = next(main, FindStudentUi.class);
        com.paging.listview.PagingListView list = students.findViewById(R.id.find_student_list);
        waitFor(() -> rows(list).getCount() == 20);
        assertEquals("插班 18", text(row(list, 0), R.id.find_student_item_title));
        // The first visible item 1 plus 20 visible reaches the total of 21, which is the scroll
        // position that makes the list fetch its next page.
        list.onScroll(list, 1, 20, 21);
        waitFor(() -> rows(list).getCount() == 21);
        // Row 20, the 21st, is the ad that only arrives with the second page.
        assertEquals("阳光幼儿园秋季招生", text(row(list, 20), R.id.find_student_item_title));
    }

    private static WebView webOf(Activity a) {
        return (WebView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The title gives 3 expected and 2 present. Clicking the present header shows that list and
     * hides the absent one, and an absent child opens their attendance calendar.
     */
    @Test
    public void checkInOverviewShowsPresentAndAbsentChildren() throws Exception {
        Main main = openDiscover();
        main.findViewById(R.id.discover_check).performClick();
        Activity check = next(main, com.norteza.homebridge.teacher.ui.CheckStudentActivity.class);
        waitFor(() -> "小一班应到3人,实到2人".equals(text(check, R.id.check_student_title)));
        assertEquals("未入园(1)", text(check, R.id.check_student_uncheck_title));
        assertEquals("已入园(2)", text(check, R.id.check_student_check_title));
        ListView absent = check.findViewById(R.id.check_student_uncheck_lv), present = check.findViewById(R.id.check_student_check_lv);
        // Absent and present children are split into two lists, and each list is checked row by
        // row.
        assertEquals("刘小刚", text(row(absent, 0), R.id.text));
        assertEquals("王小明", text(row(present, 0), R.id.text));
        assertEquals("陈小红", text(row(present, 1), R.id.text));
        check.findViewById(R.id.check_student_check_title).performClick();
        assertEquals(View.VISIBLE, present.getVisibility());
        assertEquals(View.GONE, absent.getVisibility());
        absent.performItemClick(row(absent, 0), 0, 0);
        CheckActivity calendar = next(check, CheckActivity.class);
        waitFor(() -> text(calendar, R.id.check_subtitle).startsWith("这是刘小刚小朋友"));
    }

    @Test
    public void attendanceCalendarColoursTheDaysOfEachMonthShown() throws Exception {
        openHome();
        Calendar c = Calendar.getInstance();
        // Setting day 1 before going back a month gives a valid first-of-month in every case. From
        // a 31st, adding -1 month alone would clamp to the previous month's last day instead.
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, -1);
        Date lastMonth = c.getTime();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Map<String, Object> row = new HashMap<>();
        row.put("stu_id", 5);
        row.put("date", day.format(lastMonth));
        row.put("check_time", 0);
        row.put("status", 3);
        server.insert("checkins", row);
        // The calendar is built directly for user 5, the same child as the seeded check-in row.
        Intent intent = new Intent(ac, CheckActivity.class).putExtra("user", ac.getHelper().getUserDao().QueryForId(5));
        CheckActivity check = Robolectric.buildActivity(CheckActivity.class, intent).setup().get();
        String thisMonth = new SimpleDateFormat("yyyy年MM月").format(new Date());
        waitFor(() -> ("这是刘小刚小朋友" + thisMonth + "入园记录").equals(text(check, R.id.check_subtitle)));
        assertEquals("张老师老师你好", text(check, R.id.check_title));
        CompactCalendarView calendar = check.findViewById(R.id.calendar);
        // parse(format(now)) strips the time of day, giving midnight today. Today is marked red as
        // well as the seeded day.
        assertEquals(ac.getResources().getColor(android.R.color.holo_red_dark), eventColour(calendar, day.parse(day.format(new Date()))));
        calendar.showPreviousMonth();
        // Showing the previous month reloads it, and the subtitle switches to that month's name
        // once loaded.
        waitFor(() -> text(check, R.id.check_subtitle).contains(new SimpleDateFormat("yyyy年MM月").format(lastMonth)));
        assertEquals(ac.getResources().getColor(android.R.color.holo_red_dark), eventColour(calendar, lastMonth));
    }

    /** The colour the calendar marks a day with (the library keeps its events private). */
    private static int eventColour(CompactCalendarView calendar, Date date) throws Exception {
        Field f = CompactCalendarView.class.getDeclaredField("compactCalendarController");
        f.setAccessible(true);
        Object controller = f.get(calendar);
        Method m = controller.getClass().getDeclaredMethod("getEvents", Date.class);
        m.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<CalendarDayEvent> events = (List<CalendarDayEvent>) m.invoke(controller, date);
        return events.get(0).getColor();
    }

    /** The weekly timetable, on Monday, with the rename dialog of one course. */
    private CourseActivity openMonday() throws Exception {
        Main main = openDiscover();
        main.findViewById(R.id.discover_course).performClick();
        CourseActivity course = next(main, CourseActivity.class);
        ExpandableListView lv = course.findViewById(R.id.course_course_list);
        // The course list is null until the timetable loads. Clicking week position 0 then shows
        // that day's sections.
        waitFor(() -> ((com.norteza.homebridge.teacher.adapter.CourseAdapter) lv.getExpandableListAdapter()).getCourseList() != null);
        ListView week = course.findViewById(R.id.course_week_list);
        week.performItemClick(null, 0, 0);
        return course;
    }

    private static void rename(CourseActivity course, int group, int child, String name) throws Exception {
        ExpandableListView lv = course.findViewById(R.id.course_course_list);
        // A child's packed position is converted to its flat list position, which is what
        // performItemClick needs to open the rename dialog.
        lv.performItemClick(null, lv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.course_dialog_edit)).setText(name);
        // This dialog saves the new name from its negative button.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    private static String courseName(CourseActivity course, int group, int child) {
        ExpandableListView lv = course.findViewById(R.id.course_course_list);
        // Builds a fresh child view from the adapter, so the name reflects the adapter's current
        // data.
        return text(lv.getExpandableListAdapter().getChildView(group, child, false, null, lv), R.id.course_child_item_name);
    }

    /**
     * Renaming an existing course updates its row in place: the first course changes its name and
     * the table keeps four rows.
     */
    @Test
    public void timetableShowsTheDaysCoursesAndRenamesOne() throws Exception {
        CourseActivity course = openMonday();
        assertEquals("语言", courseName(course, 0, 0));
        assertEquals("美术", courseName(course, 1, 0));
        rename(course, 0, 0, "故事");
        waitFor(() -> "故事".equals(server.rows("courses").get(0).get("name")));
        assertEquals(4, server.rows("courses").size());
        assertEquals("故事", courseName(course, 0, 0));
    }

    /**
     * Section 0/1 has no course yet. The first rename inserts row 5 and the adapter must adopt id
     * 5, so the second rename updates that row instead of inserting a sixth. The new row records
     * week 1 for list position 0 and section 2 for child index 1.
     */
    @Test
    public void renamingAnEmptySectionKeepsTheNewIdSoTheSecondRenameUpdatesIt() throws Exception {
        CourseActivity course = openMonday();
        assertEquals("", courseName(course, 0, 1));
        rename(course, 0, 1, "体育");
        waitFor(() -> server.rows("courses").size() == 5);
        waitFor(() -> ((com.norteza.homebridge.teacher.bean.Course) ((ExpandableListView) course.findViewById(R.id.course_course_list))
                .getExpandableListAdapter().getChild(0, 1)).getId() == 5);
        rename(course, 0, 1, "游泳");
        waitFor(() -> "游泳".equals(server.rows("courses").get(4).get("name")));
        assertEquals(5, server.rows("courses").size());
        Map<String, Object> added = server.rows("courses").get(4);
        assertEquals(1, added.get("week"));
        assertEquals(0, added.get("type"));
        assertEquals(2, added.get("section"));
    }

    /**
     * Resources leave the app through an ACTION_VIEW intent. The wheel game opens in WebDetailUi,
     * and the shop only shows a toast and starts nothing.
     */
    @Test
    public void resourcesOpenInTheBrowserTheWheelInTheAppAndTheShopIsUpdating() throws Exception {
        Main main = openDiscover();
        main.findViewById(R.id.discover_Res).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.portal.example:80/index.php?r=Tres", browser.getDataString());
        main.findViewById(R.id.discover_game).performClick();
        WebDetailUi wheel = next(main, WebDetailUi.class);
        assertEquals("幸运大转盘", wheel.getTitle().toString());
        assertEquals("http://www.portal.example:80/index.php?r=zhuan-pan/enter", shadowOf(webOf(wheel)).getLastLoadedUrl());
        main.findViewById(R.id.discover_shop).performClick();
        assertEquals("更新中", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
