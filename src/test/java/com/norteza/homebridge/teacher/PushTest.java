/*
 * Drives the teacher app under Robolectric to check how it handles push, against a backend server
 * that the tests can restart. The first test restarts the server so that its session is gone, and
 * then runs the token upload that is queued as an alarm once home is open. A refused upload must
 * queue a retry at least ten minutes later, and after a fresh login that retry succeeds and
 * nothing more is queued. The second test feeds pushes in through XGPushManager.deliverTextMessage
 * and checks the PushDao counts, the notifications posted and the tab badges. It then opens a chat
 * and checks which counts that clears.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import cn.bingoogolapple.badgeview.BGABadgeable;

import com.norteza.homebridge.teacher.common.UIHelper;
import com.norteza.homebridge.teacher.db.dao.PushDao;
import com.norteza.homebridge.teacher.services.TokenService;
import com.norteza.homebridge.teacher.ui.Main;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendServer;

/** Push: registering and uploading the token, and receiving a push through the app's receiver. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends AppTestSupport {

    @Test
    public void thePushTokenIsUploadedAndRetriedUntilTheServerAcceptsIt() throws Exception {
        openHome();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ac.getSystemService(Context.ALARM_SERVICE));
        // Takes the first alarm that is queued once openHome returns. runTokenService checks that
        // this alarm starts TokenService.
        ShadowAlarmManager.ScheduledAlarm upload = alarms.getNextScheduledAlarm();

        // The new server is started on the same port, so the app still reaches it at the address
        // it already uses.
        int port = server.port();
        server.stop();
        server = BackendServer.start(port); // a restarted server knows no session: it refuses the token
        String token = runTokenService(upload);
        // The refused upload leaves the token column of the first user row empty.
        assertEquals("", server.rows("users").get(0).get("token"));
        ShadowAlarmManager.ScheduledAlarm retry = alarms.getNextScheduledAlarm();
        // The retry must fall at least 10 × 60 × 1000 = 600000 ms (ten minutes) after the first
        // attempt.
        assertTrue(retry.triggerAtTime - upload.triggerAtTime >= 10 * 60 * 1000);

        // Logging in again gives the restarted server a session, so the retry is accepted and
        // stores the same token it sent.
        assertTrue(ac.login(PHONE, PASSWORD).OK());
        assertEquals(token, runTokenService(retry));
        assertEquals(token, server.rows("users").get(0).get("token"));
        // After an upload succeeds, no alarm is left queued.
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void aPushIsStoredNotifiedAndCountedUntilItsScreenOpens() throws Exception {
        Main main = openHome();
        PushDao pushes = ac.getHelper().getPushDao();
        // The first push is counted by its type and the second by its sender id.
        push("{\"type\":252,\"module_id\":7}");
        push("{\"type\":993,\"sender_id\":3}");
        assertEquals(1, pushes.countByType(252));
        assertEquals(1, pushes.countMsg(3));
        ShadowNotificationManager notes = shadowOf((NotificationManager) ac.getSystemService(Context.NOTIFICATION_SERVICE));
        // The two kinds are posted under different notification ids: the type-252 push under id 3
        // and the sender push under id 2.
        assertEquals("收到一篇新的通知", notes.getNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您有最新消息", notes.getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Without the quiet preference, the message notification gets every default.
        assertEquals(Notification.DEFAULT_ALL, notes.getNotification(2).defaults);
        assertTrue(badge(main, R.id.main_tab_message) && badge(main, R.id.main_tab_contact) && badge(main, R.id.btn_note_mgr));

        // quiet mode keeps the lights only
        PreferenceManager.getDefaultSharedPreferences(ac).edit().putBoolean("sp_key_quite", true).commit();
        // commit writes the preference synchronously, so this push already sees quiet mode. Its
        // notification replaces the one with id 2.
        push("{\"type\":993,\"sender_id\":3}");
        assertEquals(Notification.DEFAULT_LIGHTS, notes.getNotification(2).defaults);

        // opening the chat with that parent clears its messages, not the notice
        UIHelper.ShowChat(main, ac.getHelper().getUserDao().QueryForId(3));
        // ShowChat only starts the intent. Building ChatActivity from that intent is what actually
        // runs the chat screen.
        Robolectric.buildActivity(ChatActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // The clearing is awaited rather than checked at once.
        waitFor(() -> !badge(main, R.id.main_tab_contact));
        assertEquals(0, pushes.msgAllCount());
        // The notice push from type 252 is not tied to this parent, so its badges stay on.
        assertTrue(badge(main, R.id.main_tab_message) && badge(main, R.id.btn_note_mgr));

        // a message from that parent while the chat is open is cleared once, and the broadcasts come to an end
        XGPushManager.deliverTextMessage(ac, "家园桥", "", "{\"type\":993,\"sender_id\":3}");
        int tasks = 0;
        // Tasks run one at a time, capped at 100. If broadcasts kept re-posting one another, the
        // assertion below fails instead of the test hanging.
        for (; tasks < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); tasks++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(tasks < 100);
        assertEquals(0, pushes.countMsg(3));
    }

    /** The token alarm goes off: the service it starts runs; gives the token it sent. */
    private static String runTokenService(ShadowAlarmManager.ScheduledAlarm alarm) {
        // alarm.operation is a PendingIntent, and its shadow exposes the Intent it wraps. That
        // Intent carries the token as an extra.
        Intent start = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TokenService.class.getName(), start.getComponent().getClassName());
        // handleIntent runs onHandleIntent on the test thread, so the upload has finished when
        // this line returns.
        Robolectric.buildIntentService(TokenService.class, start).create().handleIntent();
        return start.getStringExtra("token");
    }

    /** The XG service delivers a push to the app, as the school's server sends it. */
    private void push(String custom) throws Exception {
        XGPushManager.deliverTextMessage(ac, "家园桥", "", custom);
        // The condition is always met; the call is made only for what waitFor itself runs before
        // checking.
        waitFor(() -> true);
    }

    private static boolean badge(Main main, int id) {
        // The cast throws ClassCastException if the view with this id does not implement
        // BGABadgeable.
        return ((BGABadgeable) main.findViewById(id)).isShowBadge();
    }
}
