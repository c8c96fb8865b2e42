/*
 * Robolectric tests for the class article timeline, article detail, reply screens and home tiles,
 * run against the local test server and the app's push table. Helpers at the top are shared by
 * these tests and by other test classes. `next` turns each activity intent a screen fires into a
 * live activity. `settle` advances the main looper while waiting, so screens that post delayed
 * loads finish before assertions read their views. `texts` and `articles` read what a view tree or
 * list adapter currently shows, and most assertions compare against those.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.Article;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.bean.Push;
import com.norteza.homebridge.teacher.bean.Reply;
import com.norteza.homebridge.teacher.ui.ArticleDetail;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.ReplyDetail;
import com.norteza.homebridge.teacher.ui.ReplyForMe;
import com.norteza.homebridge.teacher.view.CommentListView;
import com.paging.listview.PagingListView;

import cn.bingoogolapple.badgeview.BGABadgeLinearLayout;
import cn.bingoogolapple.badgeview.BGABadgeTextView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Home tab: the class article timeline, writing, reading and replying to articles. */
@RunWith(RobolectricTestRunner.class)
public class HomeArticlesTest extends AppTestSupport {

    /** Like waitFor, but also lets delayed posts (the screens load after 500 ms) run. */
    static void settle(BooleanSupplier condition) throws InterruptedException {
        // Each time the condition is checked, the main looper's clock first moves 100 ms forward,
        // so posts scheduled with a delay become due and run before the condition is read.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The activity the given one started, built and shown. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call sees
        // the activity started after this one.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", i);
        // The class is loaded from the intent's component name, and the activity is built with
        // that same intent so its extras reach onCreate. setup() then runs the lifecycle through
        // to resumed.
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup().get();
    }

    /**
     * Depth-first walk that collects the text of every TextView, so buttons and edit fields are
     * included. A view is kept when its own visibility is VISIBLE; the visibility of its parents
     * is not checked.
     */
    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return l;
    }

    /**
     * Keeps only adapter items that are Article instances, so any other entries in the list's
     * adapter are left out of counts and positions.
     */
    static List<Article> articles(ListView lv) {
        List<Article> l = new ArrayList<>();
        Adapter a = lv.getAdapter();
        for (int i = 0; i < a.getCount(); i++) if (a.getItem(i) instanceof Article) l.add((Article) a.getItem(i));
        return l;
    }

    /**
     * Opens the timeline through the home tile rather than by intent, so the tile's click handler
     * is exercised too. It returns once the first page holds at least one article.
     */
    CircleManageActivity openTimeline() throws Exception {
        Main main = openHome();
        main.findViewById(R.id.btn_circle_mgr).performClick();
        CircleManageActivity c = next(main);
        PagingListView lv = c.findViewById(R.id.circle_all_list);
        settle(() -> !articles(lv).isEmpty());
        return c;
    }

    /**
     * Builds the detail screen directly with the intent extras the app passes. The main layout
     * turning VISIBLE is used as the sign that loading has finished.
     */
    ArticleDetail openArticle(Activity from, int id, String type) throws Exception {
        Intent i = new Intent(from, ArticleDetail.class).putExtra("articleId", id).putExtra("type", type);
        ArticleDetail d = Robolectric.buildActivity(ArticleDetail.class, i).setup().get();
        settle(() -> d.findViewById(R.id.main_linearlayout).getVisibility() == View.VISIBLE);
        return d;
    }

    /**
     * Calls the long-click listener directly with a null view and id 0, using the adapter position
     * of the first article with a matching title. It throws if no item matches.
     */
    void longPress(ListView lv, String title) {
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getAdapter().getItem(i);
            if (o instanceof Article && title.equals(((Article) o).getTitle())) {
                lv.getOnItemLongClickListener().onItemLongClick(lv, null, i, 0);
                return;
            }
        }
        throw new AssertionError("no article " + title);
    }

    /**
     * Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void timelinePagesByTwentyAndOnlyTheAuthorMayDelete() throws Exception {
        // The 23 inserted rows plus the two already on the server give the 25 expected after
        // paging. The first page shows 20, and the scroll below loads the remaining 5.
        for (int i = 0; i < 23; i++)
            server.insert("articles", row("title", "周记" + i, "contents", "内容" + i, "article_type_id", 73, "author_id", 2,
                    "class_id", 1, "createtime", "2024-05-01 08:00:00", "view_times", 0, "cus_p", 0, "sys_p", 0));
        CircleManageActivity c = openTimeline();
        PagingListView lv = c.findViewById(R.id.circle_all_list);
        assertEquals(20, articles(lv).size());
        // The list is newest first: index 22 was inserted last, so it is the first row.
        assertEquals("周记22", articles(lv).get(0).getTitle());
        // Reporting the last item as visible is what asks the paging list to load the next page.
        lv.onScroll(lv, 0, lv.getCount(), lv.getCount());
        settle(() -> articles(lv).size() == 25);
        assertEquals("春游通知", articles(lv).get(24).getTitle());
        assertEquals("张老师", articles(lv).get(24).getAuthorUser().getUserName());

        longPress(lv, "园长寄语");
        // An article by another author offers a single option. The author's own article, below,
        // also has a delete option at index 1.
        assertEquals(1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        longPress(lv, "春游通知");
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("删除", shadowOf(options).getItems()[1].toString());
        shadowOf(options).clickOnItem(1);
        // Deleting drops the list from 25 to 24. The server also loses that article's replies; the
        // assertion below shows that article's id is 1.
        settle(() -> articles(lv).size() == 24);
        assertTrue(server.rows("articles").stream().noneMatch(a -> "春游通知".equals(a.get("title"))));
        assertTrue(server.rows("article_replies").stream().noneMatch(r -> r.get("article_id").equals(1)));
    }

    @Test
    public void articleShowsTextPhotoPointsAndRepliesAndTakesAReplyToAReply() throws Exception {
        // A real 40x30 PNG is stored at the path the URL ends in, so the image loader has bytes to
        // decode for both the image and its thumbnail.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        server.insert("files", row("path", "/uploads/9/spring.png", "data", png.toByteArray()));
        String url = "http://www.school-portal.example/uploads/9/spring.png";
        server.insert("article_atts", row("article_id", 1, "url", url, "url_thumb", url, "createtime", "2024-04-01 09:00:00",
                "author_id", 1, "cus_p", 0, "sys_p", 0));
        CircleManageActivity c = openTimeline();
        PagingListView lv = c.findViewById(R.id.circle_all_list);
        // Position 2 counts from the list view, not from the filtered article list.
        lv.performItemClick(null, 2, 0);
        ArticleDetail d = next(c);
        GridView grid = d.findViewById(R.id.article_detail_image_grid);
        settle(() -> grid.getAdapter() != null);
        assertEquals(url, ((ArticleImage) grid.getAdapter().getItem(0)).getUrl());
        ExpandableListView replies = d.findViewById(R.id.article_comment_lv);
        settle(() -> texts(replies).contains("收到，谢谢老师！"));
        // The first child of the first group is a reply to a reply. It carries both the person
        // replying and the person replied to.
        Reply child = (Reply) replies.getExpandableListAdapter().getChild(0, 0);
        assertEquals("张老师 王小明 不客气，周五见", child.getReplierUser().getUserName() + " " + child.getReplyUser().getUserName()
                + " " + child.getReplyContent());
        List<String> shown = texts(d.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("春游通知", "张老师", "2024-04-01 09:00:00", "5", "3", "共1张图片",
                "本周五全班去植物园春游，请家长给孩子准备水和帽子。", "收到，谢谢老师！", "王小明")));

        // tap the parent's reply, then answer it
        for (int i = 0; i < replies.getChildCount(); i++)
            if (texts(replies.getChildAt(i)).contains("收到，谢谢老师！")) replies.getChildAt(i).performClick();
        // Tapping a reply turns the input into an answer to that reply, as the hint shows.
        // Submitting then finishes the screen.
        EditText edit = d.findViewById(R.id.reply_detail_replyEdit);
        assertEquals("回复 王小明的回复：", edit.getHint().toString());
        edit.setText("记得带水壶");
        d.findViewById(R.id.reply_detail_replySubmit).performClick();
        settle(d::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // Index 2 is the first row after the two that existed before. The asserted fields show
        // this reply is linked to the tapped reply rather than to the article.
        Map<String, Object> r = server.rows("article_replies").get(2);
        assertEquals(List.of("记得带水壶", 1, 3, 1), List.of(r.get("contents"), r.get("link_id"), r.get("reply_id"), r.get("repliers_id")));
    }

    @Test
    public void replyMustHaveOneTo300CharactersAndADuplicateCountsAsSent() throws Exception {
        Main main = openHome();
        ArticleDetail d = openArticle(main, 2, "");
        EditText edit = d.findViewById(R.id.reply_detail_replyEdit);
        // Checks run in order: empty text first. The 301-character attempt right after is stopped
        // by the three-second spacing, not by its length.
        d.findViewById(R.id.reply_detail_replySubmit).performClick();
        assertEquals("未填写回复", ShadowToast.getTextOfLatestToast());
        edit.setText(new String(new char[301]).replace('\0', '好'));
        d.findViewById(R.id.reply_detail_replySubmit).performClick();
        assertEquals("两次回复请间隔三秒", ShadowToast.getTextOfLatestToast());
        // Waiting just over three seconds lets the length check run. A 301-character reply is then
        // refused, and no row is added.
        Thread.sleep(3100);
        d.findViewById(R.id.reply_detail_replySubmit).performClick();
        assertEquals("回复字数不能超过300", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.rows("article_replies").size());

        // A reply with the same text is stored first. Submitting identical text still reports
        // success, but the count only rises to 3 from this insert, so the duplicate is not stored
        // again.
        server.insert("article_replies", row("article_id", 2, "link_id", 0, "contents", "谢谢园长", "createtime", "2024-04-02 11:00:00",
                "reply_id", 2, "repliers_id", 1, "cus_p", 0, "sys_p", 0));
        ArticleDetail again = openArticle(main, 2, "");
        ((EditText) again.findViewById(R.id.reply_detail_replyEdit)).setText("谢谢园长");
        again.findViewById(R.id.reply_detail_replySubmit).performClick();
        settle(again::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.rows("article_replies").size());

        // replies come 20 a page, and a full page lets the next one load at the end
        for (int i = 0; i < 20; i++)
            server.insert("article_replies", row("article_id", 2, "link_id", 0, "contents", "回复" + i, "createtime", "2024-04-03 11:00:00",
                    "reply_id", 2, "repliers_id", 3, "cus_p", 0, "sys_p", 0));
        // The first load shows 20 top-level replies. Scrolling to the end fetches the next page,
        // and the test expects 21 groups after that.
        CommentListView paged = openArticle(main, 2, "").findViewById(R.id.article_comment_lv);
        settle(() -> paged.getExpandableListAdapter().getGroupCount() == 20);
        paged.onScroll(paged, 0, paged.getCount(), paged.getCount());
        settle(() -> paged.getExpandableListAdapter().getGroupCount() == 21);
    }

    @Test
    public void authorDeletesAMonthlyEvaluationFromItsPage() throws Exception {
        Main main = openHome();
        // The insert result holds the new row, and its id is read through Number so either an
        // Integer or a Long works.
        int id = ((Number) server.insert("articles", row("title", "四月评价", "contents", "小明这个月进步很大", "article_type_id", 75,
                "month", "202404", "author_id", 1, "class_id", 1, "createtime", "2024-04-30 16:00:00", "view_times", 0,
                "cus_p", 0, "sys_p", 0)).get("id")).intValue();
        // The "month" type gives the screen its monthly-evaluation title. The delete action on it
        // is confirmed through the dialog's positive button.
        ArticleDetail d = openArticle(main, id, "month");
        assertEquals("月评价", d.getTitle().toString());
        assertTrue(texts(d.getWindow().getDecorView()).contains("小明这个月进步很大"));
        d.findViewById(R.id.article_detail_deleteAction).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(d::isFinishing);
        // RESULT_OK tells the calling screen that the article is gone.
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertNull(server.rows("articles").stream().filter(a -> a.get("id").equals(id)).findAny().orElse(null));
    }
    @Test
    public void homeTilesAndMenuOpenTheirScreensAndTheArticleTileShowsNewPushes() throws Exception {
        // Pushes go straight into the local push table before home opens, so the badges are
        // computed from them on start.
        for (Push p : new Push[]{new Push(73, 1, 1, 73, 2, 2), new Push(65, 1, 1, 73, 1, 3), new Push(222, 1, 1, 222, 5, 2)})
            ac.getHelper().getPushDao().Insert(p);
        Main main = openHome();
        BGABadgeTextView articleBadge = main.findViewById(R.id.circle_article_text);
        BGABadgeLinearLayout circle = main.findViewById(R.id.btn_circle_mgr);
        assertEquals("1", articleBadge.getBadgeViewHelper().getBadgeText());
        assertTrue(circle.isShowBadge());
        assertTrue(((BGABadgeLinearLayout) main.findViewById(R.id.btn_pic_mgr)).isShowBadge());
        assertFalse(((BGABadgeLinearLayout) main.findViewById(R.id.btn_note_mgr)).isShowBadge());

        // Tiles and expected screens are parallel arrays. Each check consumes the started intent,
        // so it always sees the activity just launched by that tile.
        int[] tiles = {R.id.btn_assess_mgr, R.id.btn_cook_mgr, R.id.btn_homework, R.id.btn_pic_mgr, R.id.btn_note_mgr,
                R.id.btn_surevy, R.id.btn_like_mgr, R.id.btn_thank_mgr};
        String[] screens = {"StudentManageActivity", "CookActivity", "HomeworkActivity", "GrowActivity", "NoteUi", "SurveyListUi",
                "LikeSelectActivity", "ThankListActivity"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            assertTrue(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
        }
        int[] items = {R.id.menu_main_article, R.id.menu_main_photo, R.id.menu_main_note, R.id.menu_main_like, R.id.menu_main_attend};
        screens = new String[]{"SendArtActivity", "PictureManageActivity", "NewNote", "LikeSelectActivity", "AttendUi"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(main).clickMenuItem(items[i]);
            assertTrue(screens[i], shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("." + screens[i]));
        }

        // the timeline clears its article pushes; the reply count stays until the replies are seen
        main.findViewById(R.id.btn_circle_mgr).performClick();
        CircleManageActivity c = next(main);
        // Opening the timeline clears the tile badge. The article text badge and the new-reply
        // button still count the one reply push until the replies are opened.
        settle(() -> !circle.isShowBadge());
        assertEquals("1", articleBadge.getBadgeViewHelper().getBadgeText());
        assertEquals("1条新的回复", ((TextView) c.findViewById(R.id.circle_newReply_Btn)).getText().toString());
    }

    @Test
    public void newRepliesButtonListsRepliesToMyArticlesAndOpensOne() throws Exception {
        // The reply seeded here is on article 2. It must not appear, because the list only holds
        // replies to the current user's articles, and replies to replies are excluded as well.
        ac.getHelper().getPushDao().Insert(new Push(65, 1, 1, 73, 1, 3));
        server.insert("article_replies", row("article_id", 2, "link_id", 0, "contents", "园长好", "createtime", "2024-04-02 11:00:00",
                "reply_id", 2, "repliers_id", 4, "cus_p", 0, "sys_p", 0));
        CircleManageActivity c = openTimeline();
        Button newReplies = c.findViewById(R.id.circle_newReply_Btn);
        assertEquals(View.VISIBLE, newReplies.getVisibility());
        newReplies.performClick();
        ReplyForMe r = next(c);
        ListView lv = r.findViewById(R.id.reply_for_me_Lv);
        settle(() -> texts(lv).contains("收到，谢谢老师！"));
        assertTrue(texts(lv).containsAll(List.of("王小明", "张老师")));
        assertFalse(texts(lv).contains("园长好"));
        assertFalse(texts(lv).contains("不客气，周五见"));
        // Opening the list clears the reply pushes of that module and type to 0.
        assertEquals(0, ac.getHelper().getPushDao().countByModuleType(65, 73));

        // Position 1 opens the detail of article 1 through an intent that carries its id.
        lv.performItemClick(null, 1, 0);
        Intent open = shadowOf(r).getNextStartedActivity();
        assertEquals(ArticleDetail.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("articleId", 0));
    }

    @Test
    public void authorSeesWhoReadTheArticleAndReadingAnotherOnesIsCounted() throws Exception {
        Main main = openHome();
        ArticleDetail other = openArticle(main, 2, "");
        // On someone else's article, the statistics and delete actions are hidden. Opening it
        // raises view_times from 0 to 1 and adds a reader row at index 2.
        assertEquals(View.GONE, other.findViewById(R.id.article_detail_statisticsAction).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.article_detail_deleteAction).getVisibility());
        assertEquals(1, server.rows("articles").get(1).get("view_times"));
        assertEquals("张老师", server.rows("article_stats").get(2).get("user_name"));

        ArticleDetail mine = openArticle(main, 1, "");
        mine.findViewById(R.id.article_detail_statisticsAction).performClick();
        statisticsListActivity s = next(mine);
        ListView lv = s.findViewById(R.id.statistics_all_list);
        settle(() -> texts(lv).contains("王小明"));
        // Readers are listed with the latest read first, each followed by its read time.
        assertEquals(List.of("陈小红", "2024-04-01 09:40:00", "王小明", "2024-04-01 09:30:00"), texts(lv));
    }

    @Test
    public void replyListOpensFromALongPressAndAnswersTheArticleOrTheTappedReply() throws Exception {
        CircleManageActivity c = openTimeline();
        longPress(c.findViewById(R.id.circle_all_list), "春游通知");
        // Option 0 of the long-press menu opens the reply list for that article.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ReplyDetail r = next(c);
        ListView lv = r.findViewById(R.id.reply_detail_list);
        settle(() -> texts(lv).contains("不客气，周五见"));
        EditText edit = r.findViewById(R.id.reply_detail_replyEdit);
        edit.setText("大家注意安全");
        r.findViewById(R.id.reply_detail_replySubmit).performClick();
        settle(() -> texts(lv).contains("大家注意安全"));
        // A reply sent without tapping a reply first is stored with link_id 0, which means it
        // answers the article itself.
        assertEquals(0, server.rows("article_replies").get(2).get("link_id"));
        for (int i = 0; i < lv.getChildCount(); i++)
            if (texts(lv.getChildAt(i)).contains("收到，谢谢老师！")) lv.getChildAt(i).performClick();
        assertEquals("回复 王小明的回复：", edit.getHint().toString());
        edit.setText("周五八点集合");
        r.findViewById(R.id.reply_detail_replySubmit).performClick();
        settle(() -> texts(lv).contains("周五八点集合"));
        Map<String, Object> sent = server.rows("article_replies").get(3);
        // After a reply is tapped, the next one is stored as row 3 with that article id and linked
        // to the tapped reply.
        assertEquals(List.of(1, 1, 3), List.of(sent.get("article_id"), sent.get("link_id"), sent.get("reply_id")));
    }
}
