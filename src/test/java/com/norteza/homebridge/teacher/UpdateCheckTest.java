/*
 * Checks the update flow of LoginActivity from start to end. Bumping the server's app_versions row
 * makes an offer dialog appear, and no screen may start while it is pending. Accepting the offer
 * downloads the package until the dialog shows the completion message. Confirming that message
 * must start an ACTION_VIEW intent whose path ends in update-2.apk.
 */
package com.norteza.homebridge.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** LoginActivity's update check: the plugin GETs the URL, HBUpdateParser and HBUpdateStrategy decide. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends AppTestSupport {

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        // Setting sub_version to 2 on row 1 is what makes the app offer an update.
        server.update("app_versions", 1, Collections.singletonMap("sub_version", 2));
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        // While the offer is showing, no activity has been started.
        assertNull(shadowOf(activity).getNextStartedActivity());

        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the dialog's message is polled until it
        // changes.
        waitFor(() -> "下载完成".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled, because locals captured
        // by a lambda must be effectively final.
        waitFor(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertTrue(install[0].getData().getPath().endsWith("update-2.apk"));
    }
}
