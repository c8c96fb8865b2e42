/*
 * Robolectric tests for composing and posting articles and class photos from the home menu. They
 * cover choosing recipients and photos, the checks the screen applies before sending, and the
 * background send service. Screens only start SendArticleIntentService. `sendService` pulls that
 * intent from the application's started-service queue, and `runSend` runs it by hand and waits on
 * the test server's tables and the notification manager. `MediaProvider` stands in for the media
 * store, so the gallery picker and the camera path see files the tests write.
 */
package com.norteza.homebridge.teacher;

import static com.norteza.homebridge.teacher.HomeArticlesTest.next;
import static com.norteza.homebridge.teacher.HomeArticlesTest.settle;
import static com.norteza.homebridge.teacher.HomeArticlesTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norteza.homebridge.teacher.adapter.ContactExAdapter;
import com.norteza.homebridge.teacher.common.PostFailDialog;
import com.norteza.homebridge.teacher.services.SendArticleIntentService;
import com.norteza.homebridge.teacher.ui.ImagePicker;
import com.norteza.homebridge.teacher.ui.FavriteUI;
import com.norteza.homebridge.teacher.ui.GrowActivity;
import com.norteza.homebridge.teacher.ui.ImagePreviewUI;
import com.norteza.homebridge.teacher.ui.Main;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** Home tab: writing an article with photos and posting class photos, as the home menu starts them. */
@RunWith(RobolectricTestRunner.class)
public class HomePostTest extends AppTestSupport {

    /**
     * Creates any missing parent folders and writes a 40x30 black PNG. The same file is returned,
     * so the call can be used inline.
     */
    static File photo(File f) throws Exception {
        f.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The action view of an item of the screen's options menu, made as the action bar makes it. */
    static View action(Activity a, int item) throws Exception {
        // The internal menu builder is created by reflection with the activity as context.
        // onCreateOptionsMenu then inflates into it, and the item's action view is built just as
        // for a real action bar. Each call makes a new menu and new views.
        Menu m = (Menu) Class.forName("com.android.internal.view.menu.MenuBuilder").getConstructor(Context.class).newInstance(a);
        a.onCreateOptionsMenu(m);
        return m.findItem(item).getActionView();
    }

    /** Taps the screen's action-bar button, then confirms the dialog it asks. */
    static void sendAndConfirm(Activity a, int item) throws Exception {
        // The latest dialog is assumed to be the one this click opened. Idling afterwards runs
        // work the confirm button posted to the main looper.
        action(a, item).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's media store, as far as the camera intent asks it to scan a file. */
    public static class MediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Any method name is answered with a stream extra holding a file URI for the path passed
         * as arg.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle b = new Bundle();
            b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return b;
        }
        /**
         * Static and shared by every instance and test, so a test clears it before filling it.
         */
        static final List<String> photos = new ArrayList<>();
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            // Rows come out newest first, with ids counted from 1. For example, p0, p1, p2 give p2
            // with id 3, then p1 with 2, then p0 with 1.
            for (int i = photos.size() - 1; i >= 0; i--) c.addRow(new Object[]{photos.get(i), i + 1});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** The article service the screen started (home also starts the push service). */
    static Intent sendService() {
        // The loop drains the started-service queue. Intents for other services are dropped on the
        // way, and the method returns null when none match, so a second call cannot find the same
        // intent.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(SendArticleIntentService.class.getName())) return i;
        return null;
    }

    /** Runs the service the screen started and waits until the server holds the article with its photos. */
    Map<String, Object> runSend(Activity from, int photos) throws Exception {
        Intent i = sendService();
        // Attachment rows are counted beforehand, so the wait below checks only the photos this
        // post adds.
        int seeded = server.rows("article_atts").size();
        Robolectric.buildService(SendArticleIntentService.class, i).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the post is running, the notification with id 0 shows a progress text. Its removal
        // is part of the completion check.
        assertEquals("正在发表", shadowOf(shadowOf(nm).getNotification(0)).getContentText().toString());
        settle(() -> !server.rows("articles").isEmpty() && server.rows("article_atts").size() == seeded + photos
                && shadowOf(nm).getAllNotifications().isEmpty());
        List<Map<String, Object>> rows = server.rows("articles");
        // The newest article row is returned as the one just posted.
        return rows.get(rows.size() - 1);
    }

    @Test
    public void articleGoesWithGalleryPhotosToTheChosenParents() throws Exception {
        Main main = openHome();
        shadowOf(main).clickMenuItem(R.id.menu_main_article);
        SendArtActivity send = next(main);

        // recipients: two parents picked in the contact picker
        send.findViewById(R.id.btn_contact).performClick();
        // Peeking leaves the intent queued, so next() can still build the picker. The same intent
        // is reused later to deliver the picker's result.
        Intent pick = shadowOf(send).peekNextStartedActivity();
        SelectContactActivity select = next(send);
        ListView contacts = select.findViewById(R.id.contact_list);
        settle(() -> texts(contacts).containsAll(List.of("全班", "王小明", "陈小红")));
        // Group 1 of the contact list holds three children. Only the rows for the two named
        // children get their checkbox ticked.
        assertEquals(3, ((ExpandableListView) contacts).getExpandableListAdapter().getChildrenCount(1));
        for (int r = 0; r < contacts.getChildCount(); r++) {
            List<String> row = texts(contacts.getChildAt(r));
            if (row.contains("王小明") || row.contains("陈小红"))
                ((CheckBox) contacts.getChildAt(r).findViewById(R.id.contact_childitem_checkbox)).setChecked(true);
        }
        action(select, R.id.menu_ok).performClick();
        assertEquals(2, ((ContactExAdapter) ((ExpandableListView) contacts).getExpandableListAdapter()).getSelecitem().size());
        // The picker's result intent is handed back to the compose screen as the reply to its pick
        // request.
        shadowOf(send).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertTrue(texts(send.findViewById(R.id.send_art_flowLayout)).containsAll(List.of("王小明家长", "陈小红家长")));

        // photos: three picked from the gallery grid
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        MediaProvider.photos.clear();
        for (int p = 0; p < 3; p++) MediaProvider.photos.add(photo(new File(ac.getCacheDir(), "gallery/p" + p + ".png")).getPath());
        GridView grid = send.findViewById(R.id.send_pic_grid);
        // The last grid cell is the add-photo cell. Its request asks for at most 9 images.
        grid.getChildAt(grid.getChildCount() - 1).findViewById(R.id.picture_grid_item_img).performClick();
        Intent gallery9 = shadowOf(send).peekNextStartedActivity();
        assertEquals(9, gallery9.getIntExtra("count", 0));
        ImagePicker picker = next(send);
        View done = action(picker, R.id.menu_ok);
        GridView shown = picker.findViewById(R.id.image_picker_grid);
        assertEquals(3, shown.getAdapter().getCount());
        for (int p = 0; p < 3; p++) shown.getAdapter().getView(p, null, shown).findViewById(R.id.image_picker_item_checkbox).performClick();
        // The done button counts selected images against the limit: 3 of 9.
        assertEquals("完成(3/9)", texts(done).get(0));
        ((ViewGroup) done).getChildAt(0).performClick();
        shadowOf(send).receiveResult(gallery9, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // The grid holds the 3 chosen photos plus the add cell.
        assertEquals(4, grid.getAdapter().getCount());

        // refused on the screen: no title, then no content
        sendAndConfirm(send, R.id.menu_send);
        // The screen checks the title before the content, and recipients are already chosen here.
        // Each refusal shows a toast and starts no service.
        assertTrue(ShadowToast.showedToast("未填写标题"));
        ((EditText) send.findViewById(R.id.edit_title)).setText("六一活动");
        sendAndConfirm(send, R.id.menu_send);
        assertTrue(ShadowToast.showedToast("未填写内容"));
        ((EditText) send.findViewById(R.id.edit_content)).setText("请家长六月一日上午来园观看演出。");
        sendAndConfirm(send, R.id.menu_send);

        Map<String, Object> a = runSend(send, 3);
        assertEquals(List.of("六一活动", "请家长六月一日上午来园观看演出。", 9, 73), List.of(a.get("title"), a.get("contents"), a.get("role"),
                a.get("article_type_id")));
        // The recipient list is comma separated and its order is not fixed, so it is compared as a
        // set.
        assertEquals(Set.of("1-1-3", "1-1-4"), new HashSet<>(Arrays.asList(((String) a.get("user")).split(","))));
    }

    @Test
    public void anArticleWithoutRecipientsIsRefused() throws Exception {
        Main main = openHome();
        shadowOf(main).clickMenuItem(R.id.menu_main_article);
        SendArtActivity send = next(main);
        ((EditText) send.findViewById(R.id.edit_title)).setText("标题");
        ((EditText) send.findViewById(R.id.edit_content)).setText("内容");
        sendAndConfirm(send, R.id.menu_send);
        assertTrue(ShadowToast.showedToast("未选择发送人"));
        // A null result shows the send service was never started.
        assertEquals(null, sendService());
    }

    @Test
    public void classPhotoFromTheCameraGoesToTheWholeClassWhenEveryChildIsChosen() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        Main main = openHome();
        shadowOf(main).clickMenuItem(R.id.menu_main_photo);
        PictureManageActivity pics = next(main);
        ListView children = pics.findViewById(R.id.studentList_lv);
        assertEquals(3, children.getAdapter().getCount());
        // All three children start checked. The wait covers the rows being laid out and their
        // checkboxes being set.
        settle(() -> children.getChildCount() == 3 && findCheckBox(children.getChildAt(0)).isChecked());
        for (int c = 0; c < children.getChildCount(); c++)
            assertTrue(findCheckBox(children.getChildAt(c)).isChecked());

        sendAndConfirm(pics, R.id.menu_ok);
        assertTrue(ShadowToast.showedToast("未选择照片"));

        GridView grid = pics.findViewById(R.id.picture_gridview);
        grid.getChildAt(0).findViewById(R.id.picture_grid_item_img).performClick();
        // Option 0 of the photo dialog fires the camera intent. No camera runs, so the test writes
        // the file at the requested output path itself.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(pics).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(pics).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // One captured photo plus the add cell.
        assertEquals(2, grid.getAdapter().getCount());

        EditText title = pics.findViewById(R.id.tagContent);
        title.setText("今天的手工课作品展示，小朋友们做得非常认真");
        sendAndConfirm(pics, R.id.menu_ok);
        // A title over 20 characters is refused before any send.
        assertTrue(ShadowToast.showedToast("标题字数超过20"));
        title.setText("手工课");
        sendAndConfirm(pics, R.id.menu_ok);

        Map<String, Object> a = runSend(pics, 1);
        assertEquals(List.of("手工课", "手工课", 0, 223, "1-1", 222), List.of(a.get("title"), a.get("contents"), a.get("role"),
                a.get("sub_type_id"), a.get("class"), a.get("article_type_id")));

        // it leads the growth album, and its photo is kept among my favourites from the album's viewer
        main.findViewById(R.id.btn_pic_mgr).performClick();
        GrowActivity grow = next(main);
        ListView album = grow.findViewById(R.id.grow_lv);
        // The album is expected to hold 5 entries, and the new post leads it at index 0.
        settle(() -> album.getAdapter().getCount() == 5);
        View top = album.getAdapter().getView(0, null, album);
        assertEquals("手工课", ((TextView) top.findViewById(R.id.tvTitle)).getText().toString());
        GridView photos = top.findViewById(R.id.gvImg);
        photos.getAdapter().getView(0, null, photos).findViewById(R.id.ItemImage).performClick();
        ImagePreviewUI viewer = next(grow);
        // RoboMenu is enough here because only item titles are needed. The favourite item is
        // selected through onOptionsItemSelected.
        Menu menu = new RoboMenu(viewer);
        viewer.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) if ("收藏".contentEquals(menu.getItem(i).getTitle())) viewer.onOptionsItemSelected(menu.getItem(i));
        settle(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        ListView favourites = Robolectric.buildActivity(FavriteUI.class).setup().get().findViewById(R.id.favorite_Lv);
        // The favourites list holds at least 3 entries, with the new photo first.
        settle(() -> favourites.getAdapter().getCount() >= 3);
        View kept = favourites.getAdapter().getView(0, null, favourites);
        assertEquals("手工课", ((TextView) kept.findViewById(R.id.favorite_item_name)).getText().toString());
    }

    @Test
    public void aFailedPostOffersToPostAgain() throws Exception {
        sendNotice();
        Intent i = sendService();
        int port = server.port();
        // The port is kept so the restarted server can take the same address. While stopped, the
        // send fails and the failure dialog appears.
        server.stop();
        Robolectric.buildService(SendArticleIntentService.class, i).create().startCommand(0, 1);
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof PostFailDialog);
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发表失败", shadowOf(failed).getMessage().toString());
        server = BackendServer.start(port);
        // The new server starts empty of sessions, so the test logs in again before the neutral
        // button posts the article a second time.
        ac.login(PHONE, PASSWORD);
        failed.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle(() -> server.rows("articles").stream().anyMatch(a -> "通知".equals(a.get("title"))));
        assertEquals("1-1-3", server.rows("articles").stream().filter(a -> "通知".equals(a.get("title"))).findAny().get().get("user"));
    }

    @Test
    public void aSecondArticleSentWhileTheFirstIsPostedWaitsAndKeepsItsOwnTextAndPhotos() throws Exception {
        sendNotice();
        ArrayList<File> two = new ArrayList<>();
        for (int p = 0; p < 2; p++) two.add(photo(new File(ac.getCacheDir(), "two/p" + p + ".png")));
        // The first intent gets two photos. The second is a copy with a new title and no photos,
        // so it keeps the copied content.
        Intent first = sendService().putExtra("imgs", two);
        Intent second = new Intent(first).putExtra("title", "提醒").putExtra("imgs", new ArrayList<File>());
        ServiceController<SendArticleIntentService> s = Robolectric.buildService(SendArticleIntentService.class, first).create().startCommand(0, 1);
        // Both commands reach one service instance, with start ids 1 and 2. The service stopping
        // itself marks the end of both posts.
        s.withIntent(second).startCommand(0, 2);
        settle(() -> shadowOf(s.get()).isStoppedBySelf());
        Map<String, Object> a = server.rows("articles").stream().filter(r -> "通知".equals(r.get("title"))).findAny().get();
        // The first article keeps exactly its own two photos, and the second article keeps the
        // content it copied.
        assertEquals(2, server.rows("article_atts").stream().filter(r -> a.get("id").equals(r.get("article_id"))).count());
        assertEquals("明天放假", server.rows("articles").stream().filter(r -> "提醒".equals(r.get("title"))).findAny().get().get("contents"));
    }

    /** Logs in, writes 通知 / 明天放假 to the parent with id 3 and confirms the send. */
    private void sendNotice() throws Exception {
        // The user with id 3 is passed in the extra as the chosen recipient, so this post needs no
        // trip through the contact picker.
        SendArtActivity send = Robolectric.buildActivity(SendArtActivity.class,
                new Intent(openHome(), SendArtActivity.class).putExtra("SEND_CONTRACT", ac.getHelper().getUserDao().QueryForId(3))).setup().get();
        ((EditText) send.findViewById(R.id.edit_title)).setText("通知");
        ((EditText) send.findViewById(R.id.edit_content)).setText("明天放假");
        sendAndConfirm(send, R.id.menu_send);
    }

    /**
     * Depth-first search that returns the first CheckBox found under the view, or null if there is
     * none.
     */
    static CheckBox findCheckBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox c = findCheckBox(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        return null;
    }
}
