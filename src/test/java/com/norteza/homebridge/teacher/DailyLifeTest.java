/*
 * Drives the daily-life screens end to end under Robolectric against the BackendServer that
 * AppTestSupport starts. Each test logs in through openHome, taps a home tile and starts the
 * activity from the intent the tile recorded. It then runs the main looper until server data shows
 * in the views, and reads the server's tables after saves. The helpers find action views by label,
 * pick days through the DatePickerDialog, answer the image picker with a generated PNG, and read
 * list rows through getView without any real layout. The refused step, with the session cookie
 * removed, checks that a failed request can be retried.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.ui.CookActivity;
import com.norteza.homebridge.teacher.ui.EditHomeworkActivity;
import com.norteza.homebridge.teacher.ui.GrowActivity;
import com.norteza.homebridge.teacher.ui.HomeworkActivity;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.ui.ImagePreviewUI;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.view.CommentListView;
import com.paging.listview.PagingListView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home tiles of daily life: the school menu, homework with photos and parents' replies, the growth album. */
@RunWith(RobolectricTestRunner.class)
public class DailyLifeTest extends AppTestSupport {
    /**
     * Text of the homework content view when today has no homework; tests wait for it as the sign
     * that the first load finished.
     */
    static final String PROMPT = "今天小朋友回家后和家长一起学习点儿什么呢？（500字以内）";

    @Test
    public void cookShowsTheMenuOfThePickedDay() throws Exception {
        // tile reads back the intent from startActivityForResult, and start checks that it targets
        // CookActivity.
        CookActivity cook = start(CookActivity.class, tile(openHome(), R.id.btn_cook_mgr));
        ListView list = cook.findViewById(R.id.cook_List);
        // Today's subtitle carries no date, unlike a picked day's.
        waitFor(() -> "这是本园今日的食谱".equals(text(cook, R.id.summary_subtitle)));
        assertEquals("米饭 番茄炒蛋 青菜 紫菜汤", text(list.getAdapter().getView(3, null, list), R.id.cook_item_content));
        // The month is counted from 0, so 10 picks November and the subtitle then names
        // 2026-11-02.
        pickDate(cook, 2026, 10, 2);
        waitFor(() -> "这是本园2026-11-02的食谱".equals(text(cook, R.id.summary_subtitle)));
        assertEquals("午餐", text(list.getAdapter().getView(3, null, list), R.id.cook_item_label));
        assertEquals("米饭 红烧鸡块 西兰花", text(list.getAdapter().getView(3, null, list), R.id.cook_item_content));
        assertEquals("牛奶 蛋糕", text(list.getAdapter().getView(4, null, list), R.id.cook_item_content));
    }

    @Test
    public void homeworkShowsAPickedDaysTextPhotosAndParentsReplies() throws Exception {
        HomeworkActivity hw = start(HomeworkActivity.class, tile(openHome(), R.id.btn_homework));
        waitFor(() -> PROMPT.equals(text(hw, R.id.homework_content)));
        pickDate(hw, 2026, 10, 2);
        ListView list = hw.findViewById(R.id.homework_lv);
        // The adapter count includes one header row, so 3 means two replies and position 2 is the
        // second reply.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("和爸爸妈妈一起数一数家里有几扇窗户", text(hw, R.id.homework_content));
        assertTrue(text(hw, R.id.homework_user_subtitle).contains("2026-11-02回家需要温习的知识"));
        assertEquals(2, ((GridView) hw.findViewById(R.id.homework_imgs)).getAdapter().getCount());
        View reply = list.getAdapter().getView(2, null, list);
        assertEquals("陈小红", text(reply, R.id.reply_item_group_userName));
        assertEquals("我们家有四扇窗户", text(reply, R.id.reply_item_group_replyContent));
        // another day than today is not offered for editing
        assertFalse(header(hw).hasOnClickListeners());

        // replies come 20 a page, and each full page lets the next one load at the end: 45 in all
        for (int i = 3; i <= 45; i++) {
            Map<String, Object> r = new HashMap<>();
            r.put("homework_id", 1);
            r.put("sender_id", 3);
            r.put("sender_name", "王小明");
            r.put("contents", "回复" + i);
            r.put("createtime", "2026-11-02 21:00:00");
            // Rows go straight into the server's homework_replies table for homework_id 1.
            server.insert("homework_replies", r);
        }
        // Picking the same day again reloads from the first page.
        pickDate(hw, 2026, 10, 2);
        waitFor(() -> list.getAdapter().getCount() == 21);
        CommentListView replies = (CommentListView) list;
        // a day without homework asks for no more replies at the end of the list
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on other threads are collected instead of going to the old handler, so a load
        // started for a day without homework shows up as a recorded crash.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        pickDate(hw, 2026, 10, 3);
        // Only the header row is left: the day has no homework and no replies.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Calls onScroll directly with the last row counted as visible, which is the paging
        // trigger.
        replies.onScroll(replies, 0, replies.getCount(), replies.getCount());
        // Gives any worker thread time to fail before the old handler is restored.
        Thread.sleep(300);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // List.of() equals any empty List, so this passes only when nothing was caught.
        assertEquals(List.of(), crashes);
        pickDate(hw, 2026, 10, 2);
        waitFor(() -> list.getAdapter().getCount() == 21);
        // The next onScroll calls below rely on paging still being able to ask after the refused
        // page.
        refused(() -> replies.onScroll(replies, 0, replies.getCount(), replies.getCount())); // a refused page is asked for again
        // The first scroll adds a full page of 20 for 41, and the second adds the last 5 for 46.
        for (int shown : new int[]{41, 46}) {
            replies.onScroll(replies, 0, replies.getCount(), replies.getCount());
            waitFor(() -> list.getAdapter().getCount() == shown);
        }
    }

    @Test
    public void todaysHomeworkIsPostedWithAPhotoAndRefusedWithoutText() throws Exception {
        HomeworkActivity hw = start(HomeworkActivity.class, tile(openHome(), R.id.btn_homework));
        waitFor(() -> PROMPT.equals(text(hw, R.id.homework_content)));
        // Today's header takes a click, unlike another day's.
        header(hw).performClick();
        ShadowActivity.IntentForResult next = shadowOf(hw).getNextStartedActivityForResult();
        // HomeworkActivity starts the editor for a result with request code 1024, which the result
        // fed back later must match.
        assertEquals(1024, next.requestCode);
        EditHomeworkActivity edit = start(EditHomeworkActivity.class, next.intent);

        // With the text empty, the save is refused on the device with a toast and the editor stays
        // open.
        clickAction(edit, "完成");
        assertEquals("家庭练习未填写", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.TagHomeWorkEdit)).setText("念一首儿歌给家人听");
        pickPhoto(edit);
        // The first save fails with the session removed. The second must then succeed without
        // sending the photo twice, as the image count below checks.
        refused(() -> clickAction(edit, "完成"));
        clickAction(edit, "完成");
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Row 0 is the homework already on the server, so the saved one is row 1.
        Map<String, Object> saved = server.rows("homeworks").get(1);
        assertEquals("念一首儿歌给家人听", saved.get("content"));
        assertEquals(today(), saved.get("date"));
        assertEquals(1, ((List<?>) saved.get("images")).size()); // the photo is sent once after the failed try
        String url = (String) ((Map<?, ?>) ((List<?>) saved.get("images")).get(0)).get("url");
        // The stored URL must end with the path of an uploaded file, which ties the homework to
        // the upload.
        assertTrue(server.rows("files").stream().anyMatch(f -> url.endsWith((String) f.get("path"))));

        // Feeds the editor's OK result back, after which HomeworkActivity reloads and shows the
        // new text with one picture.
        shadowOf(hw).receiveResult(next.intent, Activity.RESULT_OK, null);
        waitFor(() -> "念一首儿歌给家人听".equals(text(hw, R.id.homework_content)));
        assertEquals(1, ((GridView) hw.findViewById(R.id.homework_imgs)).getAdapter().getCount());
    }

    @Test
    public void todaysHomeworkIsEditedWithPicturesAddedAndDeleted() throws Exception {
        Map<String, Object> h = new HashMap<>();
        h.put("class_id", 1);
        h.put("author_id", 1);
        h.put("date", today());
        h.put("content", "画一幅画");
        h.put("images", new ArrayList<>(Arrays.asList(image(1, "a.jpg"), image(2, "b.jpg"))));
        // Seeded as today's homework with two pictures, so the header is editable and the save
        // updates this row instead of adding one.
        int id = (Integer) server.insert("homeworks", h).get("id");
        HomeworkActivity hw = start(HomeworkActivity.class, tile(openHome(), R.id.btn_homework));
        waitFor(() -> "画一幅画".equals(text(hw, R.id.homework_content)));
        header(hw).performClick();
        EditHomeworkActivity edit = start(EditHomeworkActivity.class, shadowOf(hw).getNextStartedActivityForResult().intent);
        assertEquals("画一幅画", ((EditText) edit.findViewById(R.id.TagHomeWorkEdit)).getText().toString());

        GridView grid = edit.findViewById(R.id.edit_homework_images);
        pickPhoto(edit);
        ((EditText) edit.findViewById(R.id.TagHomeWorkEdit)).setText("画一幅秋天的画");
        // after a failed try, a picture taken off is still deleted and the new one sent once
        refused(() -> clickAction(edit, "完成"));
        // Removes the first picture (id 1) after the failed try; the later save must still drop it
        // on the server.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.picture_grid_item_del).performClick();
        clickAction(edit, "完成");
        waitFor(edit::isFinishing);
        Map<String, Object> saved = server.rows("homeworks").get(1);
        assertEquals(id, saved.get("id"));
        assertEquals("画一幅秋天的画", saved.get("content"));
        List<?> images = (List<?>) saved.get("images");
        // Two pictures remain: the seeded one with id 2, then the new upload under the same
        // uploads prefix as the seeded URLs.
        assertEquals(2, images.size());
        assertEquals(2, ((Map<?, ?>) images.get(0)).get("id"));
        assertTrue(((String) ((Map<?, ?>) images.get(1)).get("url")).startsWith("http://www.school-portal.example/uploads/"));
    }

    @Test
    public void growthAlbumListsPostsAndOpensAPhoto() throws Exception {
        GrowActivity grow = start(GrowActivity.class, tile(openHome(), R.id.btn_pic_mgr));
        // Advances the main looper's clock by 500 ms so that delayed tasks posted by the screen
        // run before the wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ListView list = grow.findViewById(R.id.grow_lv);
        waitFor(() -> list.getAdapter().getCount() >= 3);
        View first = list.getAdapter().getView(0, null, list), third = list.getAdapter().getView(2, null, list);
        assertEquals("今天的手工课", text(first, R.id.tvTitle));
        // A post from today shows the word for today. An older one splits day and month: 02 and
        // 11月 for November 2.
        assertEquals("今天", text(first, R.id.tvDate));
        assertEquals("户外活动", text(list.getAdapter().getView(1, null, list), R.id.tvTitle));
        assertEquals("秋游", text(third, R.id.tvTitle));
        assertEquals("02", text(third, R.id.tvDate));
        assertEquals("11月", text(third, R.id.tvMouth));

        GridView photos = first.findViewById(R.id.gvImg);
        assertEquals(2, photos.getAdapter().getCount());
        // Tapping the second photo must open ImagePreviewUI at index 1 with the post's title and
        // both of its images.
        photos.getAdapter().getView(1, null, photos).findViewById(R.id.ItemImage).performClick();
        Intent open = shadowOf(grow).getNextStartedActivity();
        assertEquals(ImagePreviewUI.class.getName(), open.getComponent().getClassName());
        assertEquals("今天的手工课", open.getStringExtra("title"));
        assertEquals(1, open.getIntExtra("index", -1));
        ArrayList<?> shown = (ArrayList<?>) open.getSerializableExtra("images");
        assertEquals(2, shown.size());
        assertEquals("大家的作品", ((ArticleImage) shown.get(1)).getImgDes());

        // the album comes 20 posts a page, and a full page lets the next one load at the end
        for (int i = 0; i < 20; i++) {
            Map<String, Object> post = new HashMap<>();
            post.put("class_id", 1);
            post.put("article_type_id", 222);
            post.put("title", "活动" + i);
            post.put("createtime", "2026-10-01 09:00:00");
            server.insert("articles", post);
        }
        // A new activity from the same intent loads from the start and sees the added posts.
        GrowActivity paged = start(GrowActivity.class, grow.getIntent());
        PagingListView pages = paged.findViewById(R.id.grow_lv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor(() -> pages.getAdapter().getCount() == 21);
        pages.onScroll(pages, 0, pages.getCount(), pages.getCount());
        waitFor(() -> pages.getAdapter().getCount() == 24);
    }

    // ---- helpers ----

    /** Robolectric's clock, which the framework's date checks read, is set to the real time the app's own dates use. */
    @Before
    public void alignClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    /** Clicks a home tile and returns the intent it starts. */
    static Intent tile(Main main, int id) {
        main.findViewById(id).performClick();
        // Home tiles start their screens for a result, so the intent is read from the for-result
        // record.
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Fails at once if the tile opened a different screen than the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Taps the action view with this label in the action bar. */
    static void clickAction(Activity a, String label) {
        // Lets pending menu and layout work run, so that the action view exists before the search.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View v = find(a.getWindow().getDecorView(), label);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        // Climbs from the matching TextView to the nearest ancestor with a click listener, since
        // the label itself need not hold one.
        v.performClick();
    }

    private static View find(View v, String label) {
        // Depth-first search: the first TextView whose text equals the label wins, and null comes
        // back if none does.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), label);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the calendar of the menu bar and picks a day (month counted from 0). */
    static void pickDate(Activity a, int year, int month, int day) {
        clickAction(a, "日期");
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month, day);
        // The positive button applies the date, as a user's confirm would.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static View header(HomeworkActivity hw) {
        // The content view's parent is the header row that takes the edit click.
        return (View) hw.findViewById(R.id.homework_content).getParent();
    }

    /** Taps the grid's add cell and answers the image picker with a new photo file. */
    private static void pickPhoto(EditHomeworkActivity edit) throws Exception {
        GridView grid = edit.findViewById(R.id.edit_homework_images);
        Adapter adapter = grid.getAdapter();
        // The last grid cell is the add cell, whose image starts the picker.
        adapter.getView(adapter.getCount() - 1, null, grid).findViewById(R.id.picture_grid_item_img).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ImagePicker.class.getName(), picker.intent.getComponent().getClassName());
        File png = File.createTempFile("photo", ".png");
        // A real 64×48 PNG, so that the app can decode, shrink and upload it.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("file://" + png.getPath()));
        // Answers as the picker would, with file URIs in the REQUEST_DATA list.
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra(ImagePicker.REQUEST_DATA, picked));
    }

    static String today() {
        // Same day format as the homework rows, read from the real clock that alignClock copies
        // into Robolectric.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    private static Map<String, Object> image(int id, String name) {
        Map<String, Object> m = new HashMap<>();
        m.put("id", id);
        // Seeded picture URLs; the edit test expects a new upload to share this uploads prefix.
        m.put("url", "http://www.school-portal.example/uploads/hw/" + name);
        return m;
    }
}
