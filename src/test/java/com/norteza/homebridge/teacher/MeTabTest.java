/*
 * Tests the "me" tab of home and the screens its rows open. `openFromMe` builds home once per
 * test, clicks a row and builds the started screen through `next`. Results are checked in the UI,
 * in AppConfig and in the server's tables through `row`. The flows covered are picking and
 * cropping an avatar, changing the password, school contacts, prizes, favourites and their paging,
 * adding a favourite from the image viewer, the shipping address, settings and the about screen.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.JsonReader;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.bean.ArticleImage;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.ui.FavriteUI;
import com.norteza.homebridge.teacher.ui.ImagePreviewUI;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.SchoolInfo;
import com.norteza.homebridge.teacher.ui.SettingUI;
import com.norteza.homebridge.teacher.ui.UserInfoUI;
import com.norteza.homebridge.teacher.ui.WebDetailUi;
import com.norteza.homebridge.teacher.utils.MD5Util;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.paging.listview.PagingListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab (ui.MeUI) and the screens it opens: profile, password, school, prizes, favourites, address, settings. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest extends AppTestSupport {

    /**
     * Home is built on the first `openFromMe` of a test and reused by later calls in that test.
     */
    private Main main;

    /** Logs in, shows the "me" tab and taps one of its rows; returns the screen that row opens. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T openFromMe(int row) throws Exception {
        // Tab 3 must be current so that the row buttons are on screen.
        if (main == null) {
            main = openHome();
            ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        }
        main.findViewById(row).performClick();
        return (T) next(main);
    }

    /** Builds the activity that the given one started last. */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class is resolved from the intent's component name, so this builds whichever
        // screen was started.
        return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private Map<String, Object> row(String table, int id) {
        // Ids are compared through Number, so Integer and Long values in the store both match.
        // Returns null when no row has the id.
        for (Map<String, Object> r : server.rows(table)) if (((Number) r.get("id")).intValue() == id) return r;
        return null;
    }

    /** The options menu the screen makes. */
    private static Menu menuOf(Activity a) {
        // A RoboMenu lets onCreateOptionsMenu fill a menu without an action bar.
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        return menu;
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * In the avatar dialog, item 1 starts ACTION_PICK. The picked file goes to a CROP intent at 70
     * pixels. The bytes written at the crop's "output" path are what get uploaded and stored as
     * the user's logo.
     */
    @Test
    public void profileShowsMeAndUploadsTheCroppedGalleryPictureAsAvatar() throws Exception {
        UserInfoUI info = openFromMe(R.id.btn_me);
        assertEquals("张老师", text(info, R.id.userinfo_userName_txt));
        assertEquals("13800000001", text(info, R.id.userinfo_phone_txt));
        assertEquals("小一班", text(info, R.id.userinfo_className_txt));

        info.findViewById(R.id.userinfo_userImg_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity shadow = shadowOf(info);
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = File.createTempFile("picked", ".jpg");
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        assertEquals(70, crop.getIntExtra("outputX", 0));
        // These bytes are not a real image; the test compares them byte for byte with what the
        // server stored.
        byte[] cropped = "70x70 jpeg".getBytes("UTF-8");
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            out.write(cropped);
        }
        // The crop result carries no data, so the app reads the file at the output path itself.
        shadow.receiveResult(crop, Activity.RESULT_OK, null);

        Dialog uploading = ShadowDialog.getLatestDialog();
        waitFor(() -> !uploading.isShowing()); // the upload is answered
        assertEquals("/headpic/h1.jpg", row("users", 1).get("logo"));
        Map<String, Object> file = null;
        // The stored file path starts with two slashes, and the shown avatar url keeps that
        // doubled slash as well.
        for (Map<String, Object> f : server.rows("files")) if ("//headpic/h1.jpg".equals(f.get("path"))) file = f;
        assertArrayEquals(cropped, (byte[]) file.get("data"));
        // the avatar the app shows is served from what was uploaded
        assertEquals("http://user.school-app.example//headpic/h1.jpg", ac.getLoginInfo().getUserLogo());

        // a second change under the same address shows the new picture, not the one kept in memory
        MemoryCache cache = ImageLoader.getInstance().getMemoryCache();
        ImageView avatar = info.findViewById(R.id.userinfo_userImg_img);
        String url = ac.getLoginInfo().getUserLogo();
        // Waits until the avatar shows exactly the bitmap cached for its url. The second change
        // reuses the same url, so a different bitmap appearing shows that the cached entry was
        // replaced, not reused.
        waitFor(() -> shown(avatar) == cached(cache, url) && shown(avatar) != null);
        Bitmap first = shown(avatar);
        info.findViewById(R.id.userinfo_userImg_img).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop = shadow.getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra("output")).getPath())) {
            out.write("another 70x70 jpeg".getBytes("UTF-8"));
        }
        shadow.receiveResult(crop, Activity.RESULT_OK, null);
        waitFor(() -> shown(avatar) == cached(cache, url) && shown(avatar) != null && shown(avatar) != first);
    }

    private static Bitmap shown(ImageView v) {
        // Null while the view holds anything other than a bitmap drawable.
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static Bitmap cached(MemoryCache cache, String url) {
        // Returns the first bitmap cached for the uri, or null when none is cached.
        List<Bitmap> l = MemoryCacheUtils.findCachedBitmapsForImageUri(url, cache);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * With a matching old password, the screen finishes and shows a success toast. AppConfig then
     * keeps the new password and the server stores its MD5 in lowercase hex.
     */
    @Test
    public void passwordIsChangedWhenTheOldOneMatches() throws Exception {
        UserInfoUI info = openFromMe(R.id.btn_me);
        info.findViewById(R.id.userinfo_editPassword_btn).performClick();
        PasswordActivity pwd = (PasswordActivity) next(info);
        type(pwd, R.id.edit_pwd1, PASSWORD);
        type(pwd, R.id.edit_pwd2, "Birch2025");
        type(pwd, R.id.edit_pwd3, "Birch2025");
        pwd.findViewById(R.id.btn_ok).performClick();
        waitFor(pwd::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("Birch2025", AppConfig.getAppConfig(ac).get("pwd"));
        assertEquals(MD5Util.MD5("Birch2025").toLowerCase(), row("users", 1).get("password_md5"));
    }

    @Test
    public void passwordScreenRefusesEmptyWrongOrDifferingInputAndSendsNothing() throws Exception {
        UserInfoUI info = openFromMe(R.id.btn_me);
        info.findViewById(R.id.userinfo_editPassword_btn).performClick();
        PasswordActivity pwd = (PasswordActivity) next(info);
        // Each case is old, new, repeat and the expected toast: an empty field, a wrong old
        // password, and a repeat that differs.
        String[][] cases = {{"", "abc789", "abc789", "所有数据必填"}, {"654321", "abc789", "abc789", "原始密码不正确"},
                {PASSWORD, "abc789", "abc788", "两次密码输入的不同"}};
        for (String[] c : cases) {
            type(pwd, R.id.edit_pwd1, c[0]);
            type(pwd, R.id.edit_pwd2, c[1]);
            type(pwd, R.id.edit_pwd3, c[2]);
            pwd.findViewById(R.id.btn_ok).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            assertFalse(pwd.isFinishing());
        }
        // The pause gives any request that did go out time to reach the server before the stored
        // password is checked as untouched.
        Thread.sleep(300);
        assertNull(row("users", 1).get("password_md5"));
        assertEquals(PASSWORD, AppConfig.getAppConfig(ac).get("pwd"));
    }

    @Test
    public void schoolInfoShowsSchoolAndPrincipalAndCallsThem() throws Exception {
        SchoolInfo school = openFromMe(R.id.btn_school);
        assertEquals("阳光幼儿园", text(school, R.id.school_schoolname));
        assertEquals("010-00000001", text(school, R.id.school_schoolphone));
        assertEquals("示例市花园路 8 号", text(school, R.id.school_schooladdress));
        assertEquals("1001", text(school, R.id.school_schoolcode));
        assertEquals("李园长", text(school, R.id.school_mastername));
        assertEquals("13800000002", text(school, R.id.school_masterphone));
        // Both buttons place an ACTION_CALL to a tel: URI built from the shown number.
        int[] buttons = {R.id.school_schoolphone_btn, R.id.school_masterphone_btn};
        String[] dialled = {"tel:010-00000001", "tel:13800000002"};
        for (int i = 0; i < buttons.length; i++) {
            school.findViewById(buttons[i]).performClick();
            Intent call = shadowOf(school).getNextStartedActivity();
            assertEquals(Intent.ACTION_CALL, call.getAction());
            assertEquals(dialled[i], call.getDataString());
        }
    }

    @Test
    public void prizesOpenInTheInAppWebPage() throws Exception {
        WebDetailUi web = openFromMe(R.id.btn_reward);
        assertEquals("我的奖品", web.getTitle().toString());
        // The WebView is the first child of the content root, and its last loaded url is the prize
        // list page.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://www.school-portal.example:80/index.php?r=Prize/prize/list", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void favouritesAreListedNewestFirstAndOpenFullScreenWithoutSharing() throws Exception {
        FavriteUI fav = openFromMe(R.id.btn_fav);
        ListView list = fav.findViewById(R.id.favorite_Lv);
        // Loading begins after a delay, so the looper is moved on 600 ms before waiting for two
        // drawn rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> list.getChildCount() >= 2 && list.getChildAt(0).findViewById(R.id.favorite_item_name) != null);
        assertEquals("六一儿童节", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_item_name)).getText().toString());
        assertEquals("大合唱《让我们荡起双桨》", ((TextView) list.getChildAt(0).findViewById(R.id.favorite_item_desc)).getText().toString());
        assertEquals("春游", ((TextView) list.getChildAt(1).findViewById(R.id.favorite_item_name)).getText().toString());

        // Row 1's picture opens a one-image viewer titled "1/1" whose menu is empty, so it offers
        // neither favourite nor share.
        list.getChildAt(1).findViewById(R.id.favorite_item_Image).performClick();
        ImagePreviewUI viewer = (ImagePreviewUI) next(fav);
        assertEquals("1/1", viewer.getTitle().toString());
        assertEquals("http://www.school-portal.example/uploads/fav/1.jpg",
                ((ArrayList<ArticleImage>) viewer.getIntent().getSerializableExtra("images")).get(0).getUrl());
        assertEquals(0, menuOf(viewer).size());
    }

    @Test
    public void favouritesPageOnAfterAPageWasRefused() throws Exception {
        for (int i = 0; i < 10; i++) {
            // Each copy drops its id so the server assigns a new one.
            Map<String, Object> f = new HashMap<>(row("favorites", 1));
            f.remove("id");
            server.insert("favorites", f);
        }
        FavriteUI fav = openFromMe(R.id.btn_fav);
        PagingListView list = fav.findViewById(R.id.favorite_Lv);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // This page holds ten favourites plus the footer; after the refused attempt, the next
        // scroll brings two more entries.
        waitFor(() -> list.getAdapter().getCount() == 11); // a full page and the footer
        // the session has lapsed, so the next page is refused; signed in again, a scroll loads it
        refused(() -> list.onScroll(list, 0, list.getCount(), list.getCount()));
        list.onScroll(list, 0, list.getCount(), list.getCount());
        waitFor(() -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void sharedViewerAddsThePictureShownToMyFavourites() throws Exception {
        main = openHome();
        // The JSON mirrors the two article_atts rows stored below. Only the second image has
        // url_thumb.
        String json = "[{\"id\":7,\"article_id\":3,\"url\":\"uploads/a/7.jpg\",\"img_des\":\"拍皮球\"},"
                + "{\"id\":8,\"article_id\":3,\"url\":\"uploads/a/8.jpg\",\"url_thumb\":\"uploads/a/8s.jpg\",\"img_des\":\"做游戏\"}]";
        Map<String, Object> article = new HashMap<>();
        article.put("id", 3);
        article.put("title", "户外活动");
        server.insert("articles", article);
        for (String[] a : new String[][]{{"7", "uploads/a/7.jpg", null, "拍皮球"}, {"8", "uploads/a/8.jpg", "uploads/a/8s.jpg", "做游戏"}}) {
            Map<String, Object> m = new HashMap<>();
            m.put("id", Integer.valueOf(a[0]));
            m.put("article_id", 3);
            m.put("url", a[1]);
            m.put("url_thumb", a[2]);
            m.put("img_des", a[3]);
            server.insert("article_atts", m);
        }
        ArrayList<ArticleImage> images = new ArrayList<>();
        JsonReader r = new JsonReader(new StringReader(json));
        r.beginArray();
        while (r.hasNext()) images.add(ArticleImage.parse(r));

        // Index 1 opens on the second image, hence the title "户外活动 2/2".
        UIHelper.ShowImageZoomDialogObject(main, 1, images, "户外活动");
        ImagePreviewUI viewer = (ImagePreviewUI) next(main);
        assertEquals("户外活动 2/2", viewer.getTitle().toString());
        Menu menu = menuOf(viewer);
        MenuItem fav = null, share = null;
        for (int i = 0; i < menu.size(); i++) {
            if ("收藏".contentEquals(menu.getItem(i).getTitle())) fav = menu.getItem(i);
            if ("分享".contentEquals(menu.getItem(i).getTitle())) share = menu.getItem(i);
        }
        // The favourite keeps the image being shown: id 8, its description, the article's title,
        // and its thumb url made absolute on the server host. It lands as favourite id 3.
        viewer.onOptionsItemSelected(fav);
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> saved = row("favorites", 3);
        assertEquals(Arrays.asList(1, 3, 8, "做游戏", "户外活动"),
                Arrays.asList(saved.get("user_id"), saved.get("article_id"), saved.get("article_att_id"), saved.get("desc"), saved.get("name")));
        assertEquals("http://www.school-portal.example/uploads/a/8s.jpg", saved.get("thumb"));

        // Sharing needs another app; with that app absent, only a toast appears.
        viewer.onOptionsItemSelected(share);
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addressIsReadAndSaved() throws Exception {
        Activity address = openFromMe(R.id.btn_address);
        // The address is loaded after the screen opens, so the test waits for the username.
        waitFor(() -> text(address, R.id.address_username).equals("张老师"));
        assertEquals("示例市花园路 8 号 阳光幼儿园", text(address, R.id.address_address));
        assertEquals("100000", text(address, R.id.address_zipcode));
        type(address, R.id.address_address, "示例市湖滨路 2 号");
        type(address, R.id.address_mobile, "13811112222");
        address.findViewById(R.id.address_ok_btn).performClick();
        waitFor(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> saved = row("addresses", 1);
        assertEquals("示例市湖滨路 2 号", saved.get("shipping_address"));
        assertEquals("13811112222", saved.get("mobile"));
        assertEquals("张老师", saved.get("username"));
    }

    /**
     * An empty mobile is sent to the server, whose error message with code 7002 is shown as a
     * toast, and the stored mobile stays unchanged.
     */
    @Test
    public void failedAddressSaveShowsTheError() throws Exception {
        Activity address = openFromMe(R.id.btn_address);
        waitFor(() -> text(address, R.id.address_username).equals("张老师"));
        type(address, R.id.address_mobile, "");
        address.findViewById(R.id.address_ok_btn).performClick();
        waitFor(() -> "必填内容为空或过长(7002)".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("13800000001", row("addresses", 1).get("mobile"));
    }

    @Test
    public void settingsKeepQuietModeShowTheVersionAndCheckForUpdates() throws Exception {
        SettingUI settings = openFromMe(R.id.btn_setting);
        assertEquals("1.0", text(settings, R.id.settings_version));
        Switch quiet = settings.findViewById(R.id.settings_modeSwitch);
        assertFalse(quiet.isChecked());
        quiet.performClick();
        // The quiet switch is saved under the shared-preferences key "sp_key_quite", and a new
        // SettingUI starts with it checked.
        assertTrue(AppConfig.getSharedPreferences(ac).getBoolean("sp_key_quite", false));
        SettingUI again = Robolectric.buildActivity(SettingUI.class).setup().get();
        assertTrue(((Switch) again.findViewById(R.id.settings_modeSwitch)).isChecked());

        settings.findViewById(R.id.settings_update).performClick();
        // The update check first shows a waiting toast, then a toast saying this is the latest
        // version.
        assertEquals("正在检测，请稍后...", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "您当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aboutUsShowsTheSupportQqAndCallsSupport() throws Exception {
        SettingUI settings = openFromMe(R.id.btn_setting);
        settings.findViewById(R.id.settings_about).performClick();
        AboutUsActivity about = (AboutUsActivity) next(settings);
        // The first text is the static AboutUsActivity.txt1. The QQ button opens a dialog titled
        // with the support QQ, and the phone button places an ACTION_CALL.
        assertEquals(AboutUsActivity.txt1, text(about, R.id.txt1));
        about.findViewById(R.id.qq).performClick();
        AlertDialog qq = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("客服QQ", shadowOf(qq).getTitle().toString());
        assertEquals("100000001", shadowOf(qq).getMessage().toString());
        about.findViewById(R.id.phone).performClick();
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:000-0000000", call.getDataString());
    }
}
