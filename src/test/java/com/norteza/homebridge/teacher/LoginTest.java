/*
 * Checks sign-in against BackendServer, both through `ac` and through LoginActivity. `ac.login`
 * reports an error code for a wrong password. On success it keeps a PHPSESSID cookie in AppConfig,
 * and later calls such as GetInitData reuse that cookie. `open` stores credentials in AppConfig
 * before building the login screen, which fills its fields from them and goes on to Main once its
 * update check finishes.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.norteza.homebridge.teacher.app.AppConfig;
import com.norteza.homebridge.teacher.bean.ObjResult;
import com.norteza.homebridge.teacher.bean.User;
import com.norteza.homebridge.teacher.ui.Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void loginKeepsTheSessionCookieAndRejectsAWrongPassword() throws Exception {
        ObjResult<User> bad = ac.login(PHONE, "wrong");
        assertFalse(bad.OK());
        // The server answers a wrong password with errcode 7020.
        assertEquals(7020, bad.getErrcode());

        ObjResult<User> ok = ac.login(PHONE, PASSWORD);
        assertTrue(ok.OK());
        assertEquals("张老师", ok.getConObj().getUserName());
        assertTrue(AppConfig.getAppConfig(ac).get("cookie").contains("PHPSESSID"));
        // the kept cookie identifies the teacher on a call that sends no id
        assertTrue(ac.GetInitData().OK());

        // calls on several threads keep rewriting the cookie while keys are set: no key is lost
        Thread[] threads = new Thread[4];
        // Four threads each write their own key ten times (0 to 9) while GetInitData rewrites the
        // cookie. After all threads join, each key must still hold "9", the last value written to
        // it.
        for (int t = 0; t < threads.length; t++) {
            String key = "key" + t;
            (threads[t] = new Thread(() -> {
                try {
                    for (int i = 0; i < 10; i++) {
                        AppConfig.getAppConfig(ac).set(key, String.valueOf(i));
                        ac.GetInitData();
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            })).start();
        }
        for (Thread t : threads) t.join();
        for (int t = 0; t < threads.length; t++) assertEquals("9", AppConfig.getAppConfig(ac).get("key" + t));
        assertTrue(AppConfig.getAppConfig(ac).get("cookie").contains("PHPSESSID"));
    }

    /**
     * The screen reads the saved username and pwd when it is created, so they have to be stored
     * before `setup`.
     */
    private LoginActivity open(String phone, String pwd) {
        AppConfig.getAppConfig(ac).set("username", phone);
        AppConfig.getAppConfig(ac).set("pwd", pwd);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void savedLoginIsFilledInAndOpensHomeAfterTheUpdateCheck() throws Exception {
        LoginActivity activity = open(PHONE, PASSWORD);
        assertEquals(PHONE, ((EditText) activity.findViewById(R.id.login_id)).getText().toString());
        assertEquals(PASSWORD, ((EditText) activity.findViewById(R.id.password)).getText().toString());
        Intent[] next = new Intent[1];
        // A one-element array lets the lambda keep the intent it found.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Main.class.getName(), next[0].getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the current version: no update offered
        // A successful login stores the user's uid and phone as properties.
        assertEquals("1", ac.getProperty("user.uid"));
        assertEquals(PHONE, ac.getProperty("username"));
    }

    @Test
    public void emptyFieldSendsNothingAndWrongPasswordIsToldToTheUser() throws Exception {
        LoginActivity activity = open("", "");
        Button login = activity.findViewById(R.id.login_btn);
        // The test clicks only once the private `checked` flag, read by reflection, shows the
        // update check is over.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(activity, "checked")); // the update check is done
        login.performClick();
        // With empty fields, the button comes back enabled, no screen opens and no uid is stored.
        waitFor(() -> login.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ac.getProperty("user.uid"));

        ((EditText) activity.findViewById(R.id.login_id)).setText(PHONE);
        ((EditText) activity.findViewById(R.id.password)).setText("654321");
        // A wrong password brings the server's error toast, the button is enabled again and there
        // is no navigation.
        login.performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有此用户或者密码错误,请核查", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isEnabled());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
