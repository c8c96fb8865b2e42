/*
 * Exercises the Bluetooth wand screens of the teacher app under Robolectric. They run against a
 * Wand object, which records what the app writes to it and can be told to go silent or switch off,
 * and against the backend server from AppTestSupport. The tests cover binding and unbinding a
 * wand, refusal when another teacher holds it, timeouts, the attend hub, a live class session,
 * uploading cached flowers, the device picker, the FlowerService queue and binding a child's card.
 * Each test begins with Bluetooth enabled and a new Wand, which is closed afterwards. Some tests
 * hold the server's monitor to stall a server call at a chosen point. Others advance the main
 * looper's clock so that 10 s timeouts come due.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.bean.blueFlower;
import com.norteza.homebridge.teacher.bluetooth.BluetoothService;
import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.services.FlowerService;
import com.norteza.homebridge.teacher.ui.AttendUi;
import com.norteza.homebridge.teacher.ui.AttendingUi;
import com.norteza.homebridge.teacher.ui.BlueBangUI;
import com.norteza.homebridge.teacher.ui.ICEmptyUi;
import com.norteza.homebridge.teacher.ui.Main;
import com.norteza.homebridge.teacher.ui.SelectDeviceUi;
import com.norteza.homebridge.teacher.ui.UploadBlueUi;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import wand.Wand;

/** The Bluetooth magic wand (J41-J45, J50, J70, J71), against the wand stand-in and the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WandTest extends AppTestSupport {
    /**
     * The address the Wand is created with. Bind and unbind checks compare stored rftoken values
     * against it.
     */
    private static final String MAC = "20:14:05:08:11:25";
    private Wand wand;
    /**
     * The number of flower rows the server holds before the test runs, so that uploadedFlowers
     * sees only new ones.
     */
    private int seededFlowers;

    @Before
    public void wandInReach() throws Exception {
        // Bluetooth starts out enabled. aCardIsBoundOnceBluetoothIsTurnedOn switches it off to
        // test the path that asks for it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        wand = new Wand(MAC, "BOLUTEK");
        seededFlowers = server.rows("flowers").size();
    }

    /** The flowers the server holds beyond its seed. */
    private List<Map<String, Object>> uploadedFlowers() {
        List<Map<String, Object>> all = server.rows("flowers");
        // subList throws IndexOutOfBoundsException if the server now holds fewer rows than it did
        // at setup.
        return all.subList(seededFlowers, all.size());
    }

    @After
    public void wandAway() throws Exception {
        // As an @After method, this runs after each test, including one that fails.
        wand.close();
    }

    @Test
    public void bindAWandToMe() throws Exception {
        BlueBangUI bang = openBind();
        ListView list = bang.findViewById(R.id.bluebang_lv);
        // Of the three devices that openBind reports, only the wand is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("家园桥魔法棒", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
        list.performItemClick(null, 0, 0);
        // The bind has delayed steps, so the clock is advanced while waiting for its dialog.
        waitTicking(() -> dialogTitle().equals("成功绑定魔法棒"));
        assertEquals(1, wand.teacherId());
        assertEquals(23, wand.volume());
        // Binding writes teacher id 1, volume 23 and the current time to the wand. Only the date,
        // which comes before the space, is compared, so the seconds don't matter.
        assertEquals(today(), wand.time().substring(0, wand.time().indexOf(' ')));
        // The binding is stored both in the local login info and on the server.
        assertEquals(MAC, ac.getLoginInfo().getRfToken());
        assertEquals(MAC, server.rows("users").get(0).get("rftoken"));
    }

    @Test
    public void aWandHeldByAnotherTeacherShowsWhoHoldsItAndIsNotBound() throws Exception {
        // A second user row whose rftoken is MAC marks the wand as held by that user.
        Map<String, Object> other = new HashMap<>();
        other.put("school_id", 1);
        other.put("cat_default_id", 208);
        other.put("name_zh", "赵老师");
        other.put("phone", "13800000009");
        other.put("rftoken", MAC);
        server.insert("users", other);
        openBind().<ListView>findViewById(R.id.bluebang_lv).performItemClick(null, 0, 0);
        waitFor(() -> dialogTitle().equals("魔法棒已被使用"));
        // The dialog ends with the holder's name and phone number, taken from the row inserted
        // above.
        assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).endsWith("赵老师联系电话:13800000009"));
        // A refused bind writes no teacher id to the wand and stores no rftoken anywhere.
        assertEquals(0, wand.teacherId());
        assertEquals("", ac.getLoginInfo().getRfToken());
        assertEquals("", server.rows("users").get(0).get("rftoken"));
    }

    @Test
    public void aWandThatStopsAnsweringTimesOut() throws Exception {
        openBind().<ListView>findViewById(R.id.bluebang_lv).performItemClick(null, 0, 0);
        synchronized (server) { // the bind's server calls wait here, so the wand is silent before the binding is sent
            // The calibration toast comes from the last exchange that the wand still answers.
            waitFor(() -> "时间校准成功".equals(ShadowToast.getTextOfLatestToast()));
            wand.setAnswering(false);
        }
        // The timeout toast only appears once the clock passes the wait, so waitTicking is used.
        waitTicking(() -> ShadowToast.showedToast("等待指令超时,蓝牙断开连接"));
        assertEquals(0, wand.teacherId());
        assertEquals("", ac.getLoginInfo().getRfToken());
    }

    @Test
    public void leavingTheBindWhileTheWandIsCheckedLeavesNoTimeoutBehind() throws Exception {
        BlueBangUI bang = openBind();
        // The wand is silenced before the click, so the connection succeeds but its check gets no
        // reply.
        wand.setAnswering(false);
        bang.<ListView>findViewById(R.id.bluebang_lv).performItemClick(null, 0, 0);
        waitFor(() -> "连接成功".equals(ShadowToast.getTextOfLatestToast()));
        bang.onBackPressed();
        // Idling for 11 s runs past the 10 s wait. A timeout still scheduled after leaving would
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(bang.isFinishing());
    }

    @Test
    public void leavingTheBindWhileTheServerChecksTheWandLeavesNoCallbackBehind() throws Exception {
        BlueBangUI bang = openBind();
        bang.<ListView>findViewById(R.id.bluebang_lv).performItemClick(null, 0, 0);
        synchronized (server) {
            waitFor(() -> "时间校准成功".equals(ShadowToast.getTextOfLatestToast()));
            // Back is pressed while the server call is stalled on the monitor, so the server's
            // reply comes after the screen has been left.
            bang.onBackPressed();
        }
        // The server still records the binding. The point is that the screen that was left does
        // not go on to write it to the wand.
        waitFor(() -> MAC.equals(server.rows("users").get(0).get("rftoken")));
        // Gives the reply time to arrive before the looper runs the work posted from it.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // The wand's teacher id stays 0, as it does for any bind that never reached the wand.
        assertEquals(0, wand.teacherId());
    }

    @Test
    public void unbindMyWandAfterMyPassword() throws Exception {
        Main main = openHomeWithWand();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        // Page 3 of the pager holds the wand row. Because the teacher has an rftoken, the row
        // offers unbinding.
        TextView label = main.findViewById(R.id.me_bluebang_txt);
        assertEquals("解绑魔法棒", label.getText().toString());
        main.findViewById(R.id.btn_bluetooth).performClick();
        // Idling lets the password dialog fragment be committed before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment ask = (DialogFragment) main.getFragmentManager().findFragmentByTag("password");
        EditText input = ask.getView().findViewById(R.id.dialog_password_input);
        input.setText("654321");
        // Counting toasts detects a new one even if its text repeats an earlier toast.
        int toasts = ShadowToast.shownToastCount();
        ask.getView().findViewById(R.id.dialog_password_ok).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        // A wrong password leaves the binding on the server.
        assertEquals(MAC, server.rows("users").get(0).get("rftoken"));
        input.setText(PASSWORD);
        ask.getView().findViewById(R.id.dialog_password_ok).performClick();
        // Both the server row and the label change, and the label returns to the text for binding.
        waitFor(() -> "".equals(server.rows("users").get(0).get("rftoken")) && "绑定魔法棒".equals(label.getText().toString()));
        assertEquals("解绑设备成功", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertEquals("", ac.getLoginInfo().getRfToken());
    }

    @Test
    public void theWandHubAsksToBindFirstThenOpensAttendOrUpload() throws Exception {
        Main main = openHome();
        shadowOf(main).clickMenuItem(R.id.menu_main_attend);
        AttendUi hub = Robolectric.buildActivity(AttendUi.class, next(AttendUi.class)).setup().get();
        // With no rftoken set, the attend button shows a dialog telling the teacher to bind first,
        // and confirming it opens BlueBangUI.
        hub.findViewById(R.id.attend_attendBtn).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("此教师未绑定任何魔法棒设备，请先绑定设备", message(ask));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(BlueBangUI.class);
        User me = ac.getLoginInfo();
        // Setting rftoken in the saved login info alone is enough for the hub to open attend and
        // upload; the server is not changed.
        me.setRfToken(MAC);
        ac.saveLoginInfo(me);
        hub.findViewById(R.id.attend_attendBtn).performClick();
        next(AttendingUi.class);
        hub.findViewById(R.id.attend_uploadBtn).performClick();
        next(UploadBlueUi.class);
    }

    @Test
    public void aClassSessionStoresAndUploadsLiveFlowersAndShowsBatteryAndVolume() throws Exception {
        openHomeWithWand();
        // The battery is set before the session opens, so the icon shows this reading.
        wand.setBattery(385);
        AttendingUi session = Robolectric.buildActivity(AttendingUi.class).setup().get();
        ImageView battery = session.findViewById(R.id.electric_img);
        waitFor(() -> battery.getDrawable() != null);
        assertEquals(R.drawable.ic_power_75, shadowOf(battery.getDrawable()).getCreatedFromResId());
        // A live RED tap for child 3 is made while the session is open.
        wand.tap(3, Wand.RED);
        waitFor(() -> wand.cached() == 0);
        // The session only stores the flower locally. The flower reaches the server once
        // runFlowerService runs the uploads.
        runFlowerService();
        List<Map<String, Object>> flowers = uploadedFlowers();
        assertEquals(1, flowers.size());
        assertEquals(3, flowers.get(0).get("receiver_id"));
        assertEquals(1, flowers.get(0).get("author_id"));
        assertEquals(249, flowers.get(0).get("pri_type_id"));
        // The stored createtime begins with today's date.
        assertTrue(((String) flowers.get(0).get("createtime")).startsWith(today()));
        session.findViewById(R.id.change_voice).performClick();
        SeekBar volume = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.seekbar);
        volume.setProgress(12);
        // setProgress does not call onStopTrackingTouch, so it is called directly to send the new
        // volume.
        session.onStopTrackingTouch(volume);
        waitFor(() -> wand.volume() == 12);
        session.findViewById(R.id.attending_finishBtn).performClick();
        // The 300 ms of idling lets the finish button's delayed work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(session.isFinishing());
    }

    @Test
    public void leavingAClassSessionByTheBackKeyShowsNoLostLink() throws Exception {
        openHomeWithWand();
        AttendingUi session = Robolectric.buildActivity(AttendingUi.class).setup().get();
        // Waits for the connected dialog, so that the link is up before the screen is left.
        waitFor(() -> "连接成功".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        session.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(session.isFinishing());
        // The latest dialog is still the connected one, so leaving popped up no other dialog.
        assertEquals("连接成功", message(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void uploadTheFlowersCachedOnTheWandAfterValidatingIt() throws Exception {
        openHomeWithWand();
        wand.tap(3, Wand.RED);
        // Two flowers are cached on the wand before the upload screen opens.
        wand.tap(4, Wand.GOLD);
        ActivityController<UploadBlueUi> upload = Robolectric.buildActivity(UploadBlueUi.class).setup();
        // UploadBlueUi starts the device picker. Pausing it matches the picker covering it.
        Intent pick = next(SelectDeviceUi.class);
        upload.pause();
        SelectDeviceUi select = Robolectric.buildActivity(SelectDeviceUi.class, pick).setup().get();
        // The picker finishes by itself once it has checked the wand at MAC, and returns that
        // address.
        waitFor(select::isFinishing);
        assertEquals(MAC, shadowOf(select).getResultIntent().getStringExtra("address"));
        waitFor(wand::ready);
        // The result is delivered between pause and resume, the order in which Android delivers
        // results.
        shadowOf(upload.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        upload.resume();
        waitFor(() -> "成功上传2条红花!".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
        waitFor(() -> wand.cached() == 0); // the wand drops a flower when it reads the app's ack
        runFlowerService();
        assertEquals(2, uploadedFlowers().size());
        // The second flower, the GOLD tap, is stored with pri_type_id 248.
        assertEquals(248, uploadedFlowers().get(1).get("pri_type_id"));
    }

    @Test
    public void anUploadThatTheWandStopsAnsweringEndsTheLinkQuietly() throws Exception {
        openHomeWithWand();
        wand.setAnswering(false);
        ActivityController<UploadBlueUi> upload = Robolectric.buildActivity(UploadBlueUi.class).setup();
        // The result is delivered directly with MAC, so no picker runs.
        shadowOf(upload.get()).receiveResult(next(SelectDeviceUi.class), Activity.RESULT_OK, new Intent().putExtra("address", MAC));
        waitTicking(() -> ShadowToast.showedToast("等待指令超时"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(upload.get().isFinishing());
        // The shared BluetoothService is back at state 0 after the timeout.
        assertEquals(0, BluetoothService.getInstance(ac).getState());
        // Ending quietly means the latest dialog is not the lost-link one.
        assertFalse("连接丢失".equals(message(ShadowAlertDialog.getLatestAlertDialog())));
    }

    @Test
    public void anUnreachableWandIsLookedForAmongBondedDevicesThenChosenByHand() throws Exception {
        openHomeWithWand();
        wand.setOn(false);
        // With the wand switched off, the automatic connection to the bonded wand fails.
        waitFor(() -> !wand.ready());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(wand.device));
        SelectDeviceUi select = Robolectric.buildActivity(SelectDeviceUi.class).setup().get();
        waitFor(() -> "自动连接失败".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        // The neutral button is the one this test clicks to move on to choosing a device by hand.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        wand.setOn(true);
        waitFor(wand::ready);
        ListView list = select.findViewById(R.id.select_device_lv);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        waitFor(select::isFinishing);
        assertEquals(MAC, shadowOf(select).getResultIntent().getStringExtra("address"));
    }

    @Test
    public void leavingTheDevicePickerWhileItValidatesTheWandLeavesNoCallbackBehind() throws Exception {
        openHomeWithWand();
        wand.setAnswering(false);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(wand.device));
        SelectDeviceUi select = Robolectric.buildActivity(SelectDeviceUi.class).setup().get();
        // Waits for BluetoothService to reach state 2. It then gives the connection's thread a
        // moment before running the work posted to the main looper.
        waitFor(() -> BluetoothService.getInstance(ac).getState() == 2);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle(); // the picker asks the wand and waits its 10 s
        select.onBackPressed();
        // Idling for 11 s runs past the picker's wait after it has been left.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(select.isFinishing());
    }

    @Test
    public void storedFlowersAreSentOneByOneAndRefusedOnesAreDroppedWithTheirToast() throws Exception {
        openHome();
        String now = "2026-1-5 9:3:7";
        // Four GOLD flowers are stored, two for child 3, one for child 0 and one for child 99.
        // Only one of them is accepted, and each of the other three gets its own toast.
        for (int child : new int[] {3, 3, 0, 99})
            ac.getHelper().getFlowerDao().insert(new blueFlower(now, child, 1, Wand.GOLD));
        int toasts = ShadowToast.shownToastCount();
        // UploadFlower starts FlowerService. runFlowerService keeps running it for as long as it
        // starts itself again.
        UIHelper.UploadFlower(ac);
        runFlowerService();
        // Refused flowers are removed as well, so the table ends empty.
        assertNull(ac.getHelper().getFlowerDao().findFirst());
        assertEquals(1, uploadedFlowers().size());
        // The stored time had single-digit fields, and these come back zero-padded.
        assertEquals("2026-01-05 09:03:07", uploadedFlowers().get(0).get("createtime"));
        // Exactly three toasts are shown, one for each refused flower.
        assertEquals(toasts + 3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("金花发送失败，每天只能发送一个"));
        assertTrue(ShadowToast.showedToast("小红花绑定未成功(IC上没有stuid)"));
        assertTrue(ShadowToast.showedToast("学生卡读取失败，请重新绑定"));

        // one the server can't take now (a restarted server knows no session) stays stored, not sent again at once
        ac.getHelper().getFlowerDao().insert(new blueFlower(now, 4, 1, Wand.RED));
        int port = server.port();
        server.stop();
        server = BackendServer.start(port);
        UIHelper.UploadFlower(ac);
        // The service is run once by hand instead of through runFlowerService, so the check below
        // can see whether it starts itself again.
        Robolectric.buildIntentService(FlowerService.class, shadowOf(ac).getNextStartedService()).create().handleIntent().destroy();
        // The flower for child 4 that the server refused stays first in the table.
        assertEquals(4, ac.getHelper().getFlowerDao().findFirst().getsId());
        assertNull(shadowOf(ac).getNextStartedService());
    }

    @Test
    public void bindAChildsCardAskingBeforeOverwritingAnother() throws Exception {
        openHomeWithWand();
        // The card held to the wand currently belongs to child 4, so binding child 3 must ask
        // before overwriting it.
        wand.holdCard(4);
        ContactInfoActivity card = Robolectric.buildActivity(ContactInfoActivity.class,
                new Intent(ac, ContactInfoActivity.class).putExtra(UIHelper.USERINFO_DATA, 3)).setup().get();
        card.findViewById(R.id.btn_ICCard).performClick();
        ICEmptyUi ic = Robolectric.buildActivity(ICEmptyUi.class, next(ICEmptyUi.class)).setup().get();
        waitFor(() -> "学生卡已被使用".equals(title(ShadowAlertDialog.getLatestAlertDialog())));
        assertEquals(4, wand.card());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(ic::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Confirming the dialog rewrites the card to child 3.
        assertEquals(3, wand.card());
        // The server row and the local copy of user 3 record the same rftoken.
        assertEquals("00:00:00:00:00:00", server.rows("users").get(2).get("rftoken"));
        assertEquals("00:00:00:00:00:00", ac.getHelper().getUserDao().QueryForId(3).getRfToken());
    }

    @Test
    public void aCardIsBoundOnceBluetoothIsTurnedOn() throws Exception {
        openHomeWithWand();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        ActivityController<ICEmptyUi> ic = Robolectric.buildActivity(ICEmptyUi.class,
                new Intent(ac, ICEmptyUi.class).putExtra("id", 3)).setup();
        // With Bluetooth off, the screen asks to enable it and does not connect yet.
        Intent ask = shadowOf(ac).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        assertEquals(0, BluetoothService.getInstance(ac).getState());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Bluetooth is enabled first, and the result is delivered between pause and resume, so the
        // screen sees Bluetooth on when it continues.
        ic.pause();
        shadowOf(ic.get()).receiveResult(ask, Activity.RESULT_OK, null);
        ic.resume();
        waitFor(ic.get()::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals(3, wand.card());
    }

    /** Home, the me tab's wand row, and the scan: the system reports three devices, one of them the wand. */
    private BlueBangUI openBind() throws Exception {
        Main main = openHome();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        main.findViewById(R.id.btn_bluetooth).performClick();
        BlueBangUI bang = Robolectric.buildActivity(BlueBangUI.class, next(BlueBangUI.class)).setup().get();
        // A nameless device and one named BLE-1 are reported together with the wand, so the list's
        // filtering is exercised.
        BluetoothDevice nameless = ShadowBluetoothDevice.newInstance("20:14:05:08:11:01");
        BluetoothDevice ble = ShadowBluetoothDevice.newInstance("20:14:05:08:11:02");
        shadowOf(ble).setName("BLE-1");
        for (BluetoothDevice d : new BluetoothDevice[] {nameless, ble, wand.device})
            ac.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d)
                    .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -40));
        ac.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The scan button is enabled again once discovery finishes, which is what this wait polls.
        waitFor(() -> bang.findViewById(R.id.blue_scan_btn).isEnabled());
        return bang;
    }

    /** Home for a teacher whom the server knows with this wand, which holds her id. */
    private Main openHomeWithWand() throws Exception {
        Map<String, Object> bound = new HashMap<>();
        bound.put("rftoken", MAC);
        // The logged-in teacher's row gets MAC and the wand gets id 1, so the server and the wand
        // agree before home opens.
        server.update("users", 1, bound);
        wand.boundTo(1);
        return openHome();
    }

    /** Like waitFor, while the clock moves on, so that the screens' delays and timeouts come due. */
    private static void waitTicking(java.util.function.BooleanSupplier condition) throws InterruptedException {
        waitFor(() -> {
            // Each poll advances the clock by 100 ms and runs what comes due, so a 10 s timeout is
            // reached after about 100 polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private Intent next(Class<?> screen) throws Exception {
        Intent[] i = new Intent[1];
        // Takes the oldest started activity and fails if it is for a different screen.
        waitFor(() -> (i[0] = shadowOf(ac).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), i[0].getComponent().getClassName());
        return i[0];
    }

    /** Runs the flower uploads the app started, as the system would, until none is started again. */
    private void runFlowerService() {
        // Other started services are taken off the queue and skipped.
        for (Intent i; (i = shadowOf(ac).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(FlowerService.class.getName()))
                Robolectric.buildIntentService(FlowerService.class, i).create().handleIntent().destroy();
        // Idles afterwards, so work the service posted to the main looper runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String dialogTitle() {
        return title(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static String title(AlertDialog d) {
        // A missing dialog or title reads as an empty string, so waits can call equals on the
        // result without null checks.
        return d == null || shadowOf(d).getTitle() == null ? "" : shadowOf(d).getTitle().toString();
    }

    private static String message(AlertDialog d) {
        return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
    }

    private static String today() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. The zero-padding matches the date prefix of
        // stored times.
        return String.format("%d-%02d-%02d", c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1,
                c.get(java.util.Calendar.DAY_OF_MONTH));
    }
}
