/*
 * Drives the teacher's day-summary screen and its editors through Robolectric. Each test reaches
 * the summary from the home screen with openSummary. It then checks the fields shown, the
 * activities, services and toasts started, and the rows the server records. Editors are built from
 * the intent the summary started for a result, and receiveResult hands their result back so the
 * summary reloads. Loading is asynchronous, so waitFor polls for a condition rather than asserting
 * at once. alignClock runs before every test so that times read through SystemClock fall on the
 * real current date that the date assertions expect.
 */
package com.norteza.homebridge.teacher;

import static com.norteza.homebridge.teacher.DailyLifeTest.clickAction;
import static com.norteza.homebridge.teacher.DailyLifeTest.pickDate;
import static com.norteza.homebridge.teacher.DailyLifeTest.start;
import static com.norteza.homebridge.teacher.DailyLifeTest.text;
import static com.norteza.homebridge.teacher.DailyLifeTest.today;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.norteza.homebridge.teacher.adapter.LessSelectAdpater;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.fragment.QuickOptionDialog;
import com.norteza.homebridge.teacher.services.ShareService;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.NewNote;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The class day summary, its editors (tags, lessons, home practice) and the quick-post sheet. */
@RunWith(RobolectricTestRunner.class)
public class DaySummaryTest extends AppTestSupport {

    @Before
    public void alignClock() {
        // Sets Robolectric's SystemClock to the JVM wall clock, so the app's notion of now and the
        // test's today() agree on the day.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /**
     * Checks the header fields and the three photos, then shares photo 1. The missing-app toast
     * appears, and running the queued ShareService records exactly one share for that photo's
     * attachment id, 12.
     */
    @Test
    public void summaryShowsTheDayAndSharesAPhoto() throws Exception {
        TodaySummaryDetailActivity sum = openSummary(openHome());
        assertEquals("小一班", text(sum, R.id.todaySum_class));
        assertEquals("米饭 番茄炒蛋 青菜 紫菜汤", text(sum, R.id.todaySum_lunch));
        assertEquals("苹果", text(sum, R.id.breakFastDotting));
        ListView photos = sum.findViewById(R.id.today_attList);
        assertEquals(3, photos.getAdapter().getCount());
        assertEquals("剪纸小花", text(photos.getAdapter().getView(0, null, photos), R.id.today_att_item_desc));

        photos.getAdapter().getView(1, null, photos).findViewById(R.id.today_att_item_share).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // Started services queue on the application in start order, and services started earlier
        // by the home screen come first. The loop discards them until it reaches the ShareService
        // intent.
        Intent share = shadowOf((Application) ac).getNextStartedService();
        while (!ShareService.class.getName().equals(share.getComponent().getClassName()))
            share = shadowOf((Application) ac).getNextStartedService();
        assertEquals(ShareService.class.getName(), share.getComponent().getClassName());
        // Robolectric does not run a started IntentService by itself, so the service is built from
        // the captured intent and handleIntent is run synchronously.
        Robolectric.buildIntentService(ShareService.class, share).create().handleIntent();
        assertEquals(1, server.rows("shares").size());
        assertEquals(12, server.rows("shares").get(0).get("att_id"));

        // another day, picked while photos are listed, shows that day's photos
        pickDate(sum, 2026, 10, 2);
        // Runs the main-looper work queued by the date change before the list is laid out again.
        shadowOf(Looper.getMainLooper()).idle();
        // the list is laid out again (its height changes) while the day loads
        photos.layout(photos.getLeft(), photos.getTop(), photos.getRight(), photos.getBottom() - 1);
        // Polls until the list drops from three rows to the single photo of the picked day, so the
        // relayout mid-load must not leave the old day's rows.
        waitFor(() -> photos.getAdapter().getCount() == 1);
        assertEquals("在公园里", text(photos.getAdapter().getView(0, null, photos), R.id.today_att_item_desc));
    }

    /**
     * Proves a past day is read-only. Today's eating field starts the editor with type 1. After
     * another day is picked, none of the five fields starts anything.
     */
    @Test
    public void summaryIsEditableOnlyForToday() throws Exception {
        TodaySummaryDetailActivity sum = openSummary(openHome());
        sum.findViewById(R.id.todaySum_eat).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(sum).getNextStartedActivityForResult();
        assertEquals(EditTodaySumActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(1, edit.intent.getIntExtra("type", 0));

        // The month is zero-based as in Calendar: 10 here shows as 11 in the date text checked
        // below.
        pickDate(sum, 2026, 10, 2);
        waitFor(() -> "米饭 红烧鸡块 西兰花".equals(text(sum, R.id.todaySum_lunch)));
        assertEquals("2026-11-02在校的情况：", text(sum, R.id.dateText));
        assertEquals("和爸爸妈妈一起数一数家里有几扇窗户", text(sum, R.id.todaySum_homework));
        // Peeking leaves the queue untouched, so if any click below started an activity, the peek
        // would return a different object than this one.
        ShadowActivity.IntentForResult last = shadowOf(sum).peekNextStartedActivityForResult();
        for (int id : new int[]{R.id.todaySum_eat, R.id.todaySum_sleep, R.id.todaySum_outdoor, R.id.todaySum_lession, R.id.todaySum_homework}) {
            sum.findViewById(id).performClick();
            assertSame(last, shadowOf(sum).peekNextStartedActivityForResult());
        }
    }

    /**
     * The class-wide tag is set first and saved as one day_tags row. A tag for child row 0 then
     * adds a second row carrying the eating type 181, the child's custom_id 3 and today's date.
     * The summary joins them as the class tag, then "name：tag" for the child.
     */
    @Test
    public void eatingIsTaggedForTheClassAndForOneChild() throws Exception {
        TodaySummaryDetailActivity sum = openSummary(openHome());
        sum.findViewById(R.id.todaySum_eat).performClick();
        ShadowActivity.IntentForResult next = shadowOf(sum).getNextStartedActivityForResult();
        EditTodaySumActivity tags = start(EditTodaySumActivity.class, next.intent);
        assertEquals("饮食情况", tags.getTitle().toString());
        ListView children = tags.findViewById(R.id.childList);
        assertEquals(3, children.getAdapter().getCount());

        tags.findViewById(R.id.tagLabel).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Picking a dialog item saves at once, so the test waits for the row rather than for any
        // explicit save.
        waitFor(() -> server.rows("day_tags").size() == 1);
        assertEquals("吃得很好", text(tags, R.id.tagLabel));
        children.getAdapter().getView(0, null, children).findViewById(R.id.edittagItem_tag).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        waitFor(() -> server.rows("day_tags").size() == 2);
        // Index 1 is the child's row because it was saved after the class-wide one.
        Map<String, Object> child = server.rows("day_tags").get(1);
        assertEquals(181, child.get("daily_type_id"));
        assertEquals("挑食", child.get("daily_contents"));
        assertEquals(3, child.get("custom_id"));
        assertEquals(today(), child.get("date"));
        // The editor sets RESULT_OK on its own after the save, before the test hands that result
        // to the summary.
        waitFor(() -> shadowOf(tags).getResultCode() == Activity.RESULT_OK);

        // Delivers the editor's result to the summary, which is what makes it reload the eating
        // text.
        shadowOf(sum).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> "吃得很好；王小明：挑食".equals(text(sum, R.id.todaySum_eat)));
        // opened again, the editor shows what the server holds for today
        EditTodaySumActivity again = start(EditTodaySumActivity.class, next.intent);
        ListView list = again.findViewById(R.id.childList);
        waitFor(() -> "吃得很好".equals(text(again, R.id.tagLabel)));
        assertEquals("挑食", text(list.getAdapter().getView(0, null, list), R.id.edittagItem_tag));
        assertEquals("吃得很好", text(list.getAdapter().getView(1, null, list), R.id.edittagItem_tag));
    }

    /**
     * Lessons: a checked row survives being redrawn. Saving stores type 227 and the summary shows
     * the lesson. Reopened, the box is checked, and unchecking it empties getCheckedList. Home
     * practice refuses to save while its text is empty.
     */
    @Test
    public void lessonsAndHomePracticeAreEditedForToday() throws Exception {
        TodaySummaryDetailActivity sum = openSummary(openHome());
        sum.findViewById(R.id.todaySum_lession).performClick();
        ShadowActivity.IntentForResult next = shadowOf(sum).getNextStartedActivityForResult();
        Activity_EditTagCommon lessons = start(Activity_EditTagCommon.class, next.intent);
        ListView list = lessons.findViewById(R.id.lessionLv);
        CheckBox box = list.getAdapter().getView(1, null, list).findViewById(R.id.lession_cb);
        box.setChecked(true);
        // Passing the row's own view as convertView mimics ListView recycling. If the adapter
        // rebound from stale state, the box would flip back.
        list.getAdapter().getView(1, (View) box.getParent(), list);   // the row drawn again, as after a scroll
        assertTrue(box.isChecked());
        clickAction(lessons, "完成");
        waitFor(lessons::isFinishing);
        assertEquals(227, server.rows("day_tags").get(0).get("daily_type_id"));
        shadowOf(sum).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> "积极发言".equals(text(sum, R.id.todaySum_lession)));
        // opened again, the lesson is checked; unchecked, it stays so when its row is drawn again
        sum.findViewById(R.id.todaySum_lession).performClick();
        Activity_EditTagCommon again = start(Activity_EditTagCommon.class, shadowOf(sum).getNextStartedActivityForResult().intent);
        ListView list2 = again.findViewById(R.id.lessionLv);
        CheckBox box2 = list2.getAdapter().getView(1, null, list2).findViewById(R.id.lession_cb);
        assertTrue(box2.isChecked());
        box2.setChecked(false);
        list2.getAdapter().getView(1, (View) box2.getParent(), list2);
        assertTrue(!box2.isChecked() && ((LessSelectAdpater) list2.getAdapter()).getCheckedList().isEmpty());

        sum.findViewById(R.id.todaySum_homework).performClick();
        next = shadowOf(sum).getNextStartedActivityForResult();
        Activity_EditTagCommon practice = start(Activity_EditTagCommon.class, next.intent);
        clickAction(practice, "完成");
        // With empty text the editor only shows a toast and does not finish. The count of 2 below
        // therefore means the retry added exactly one row.
        assertEquals("家庭练习未填写", ShadowToast.getTextOfLatestToast());
        ((EditText) practice.findViewById(R.id.TagHomeWorkEdit)).setText("和家人一起收拾玩具");
        clickAction(practice, "完成");
        waitFor(practice::isFinishing);
        assertEquals(2, server.rows("day_tags").size());
        shadowOf(sum).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> "和家人一起收拾玩具".equals(text(sum, R.id.todaySum_homework)));
    }

    /**
     * A new QuickOptionDialog is shown for each button, because a click dismisses the sheet. The
     * final wait makes sure it has closed before the next one is shown.
     */
    @Test
    public void quickOptionSheetOpensArticleNoticeAndPhotoScreens() throws Exception {
        Main main = openHome();
        int[] buttons = {R.id.quick_option_article, R.id.quick_option_note, R.id.quick_option_photo};
        Class<?>[] screens = {SendArtActivity.class, NewNote.class, PictureManageActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            QuickOptionDialog sheet = new QuickOptionDialog();
            sheet.show(main.getFragmentManager(), "quick");
            waitFor(() -> sheet.getDialog() != null && sheet.getDialog().isShowing());
            sheet.getDialog().findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            waitFor(() -> sheet.getDialog() == null || !sheet.getDialog().isShowing());
        }
    }

    /** UIHelper.showSummary is the call that offers the summary; it waits until the day is shown. */
    private TodaySummaryDetailActivity openSummary(Main main) throws Exception {
        // Main starts the summary for a result, and start builds it from that queued intent.
        UIHelper.showSummary(main);
        TodaySummaryDetailActivity sum = start(TodaySummaryDetailActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        // Breakfast text appears only once today's data has loaded, and the date line must begin
        // with today's date.
        waitFor(() -> "牛奶 鸡蛋 小馒头".equals(text(sum, R.id.todaySum_Breakfast)));
        assertTrue(text(sum, R.id.dateText).startsWith(today()));
        return sum;
    }
}
