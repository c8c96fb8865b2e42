/*
 * Opens home through `openHome` and checks what the roster sync stored: users and tags by type in
 * the DAOs, plus the class name and `s.mid` properties. The tests then drive Main itself. The
 * pager and the four-button footer follow each other, and a receiver for REC_POINT_CIRCLE is held
 * only while a home is resumed. Two back presses finish home and keep the login, while exit from
 * the last tab asks first and then clears it.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioGroup;

import com.norteza.homebridge.teacher.bean.Tag;
import com.norteza.homebridge.teacher.ui.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** From the login screen to home: the roster sync, the four tabs and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class MainTest extends AppTestSupport {

    @Test
    public void homeLoadsTheRosterAndKeepsTabsInStepWithTheFooter() throws Exception {
        Main main = openHome();
        assertEquals(3, ac.getHelper().getUserDao().QueryForType(6).size());
        assertEquals("李园长", ac.getHelper().getUserDao().QueryForType(4).get(0).getUserName());
        List<String> lessons = new ArrayList<>();
        for (Tag t : ac.getHelper().getTagDao().QueryForType(3)) lessons.add(t.getName());
        assertEquals(2, lessons.size());
        assertTrue(lessons.contains("认真听讲"));
        assertEquals("小一班", ac.getProperty("grade.name"));
        assertEquals("2", ac.getProperty("s.mid"));

        ViewPager pager = main.findViewById(R.id.main_pager);
        RadioGroup footer = main.findViewById(R.id.main_footBar);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, footer.getChildCount());
        // Each direction is checked: a footer click moves the pager, and a pager move checks the
        // matching footer button.
        footer.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(3);
        assertEquals(footer.getChildAt(3).getId(), footer.getCheckedRadioButtonId());
    }

    @Test
    public void homeListensForBadgeUpdatesOnlyWhileShown() throws Exception {
        // `others` counts the receivers of the home already shown. The second home adds one while
        // resumed, and repeated pause and resume must not leave extra copies. For example, with
        // others = 1 the count is 2 after the cycles and back to 1 after the last pause.
        Main first = openHome();
        long others = badgeReceivers(first);
        ActivityController<Main> home = Robolectric.buildActivity(Main.class, first.getIntent()).setup();
        home.pause().resume().pause().resume();
        assertEquals(others + 1, badgeReceivers(first));
        home.pause();
        assertEquals(others, badgeReceivers(first));
    }

    /**
     * Counts receivers registered on the application whose class is nested in Main and whose
     * filter has REC_POINT_CIRCLE.
     */
    private static long badgeReceivers(Main main) {
        return shadowOf(main.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getEnclosingClass() == Main.class && w.intentFilter.hasAction(Constain.REC_POINT_CIRCLE)).count();
    }

    @Test
    public void twoBackPressesLeaveTheApp() throws Exception {
        Main main = openHome();
        // The first back press only shows the toast; the second finishes home, and the uid is
        // still stored afterwards.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
        assertEquals("1", ac.getProperty("user.uid"));
    }

    @Test
    public void exitFromMeAsksThenClearsTheLogin() throws Exception {
        // The exit button sits on tab 3. Confirming with the positive button finishes home and
        // clears uid, pwd, class name and the login token.
        Main main = openHome();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(3);
        main.findViewById(R.id.btn_exit).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出吗？", shadowOf(ask).getMessage().toString());
        assertFalse(main.isFinishing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(main::isFinishing);
        assertNull(ac.getProperty("user.uid"));
        assertNull(ac.getProperty("pwd"));
        assertNull(ac.getProperty("grade.name"));
        assertNull(ac.getLoginInfo().getToken());
    }
}
