/*
 * Robolectric tests of how WebActivity reacts to permission results, with the activity built
 * straight from an Intent with a url extra. For request code 101, an all-granted result finishes
 * the screen and starts WebActivity again. A denial instead shows a dialog whose positive button
 * opens the app-details settings screen for a result, and the return with code 9001 also finishes
 * and relaunches. A result for any other request code leaves the activity running.
 */
package com.dalnolin.sdk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.dalnolin.linktodo.Host;
import com.dalnolin.linktodo.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {
    /**
     * There is one permission, so each call below passes exactly one grant result.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};

    WebActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "example.com");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void allGrantedRelaunchesTheScreen() {
        WebActivity activity = open();
        // 101 is the request code the handler acts on; the last test shows that 7 is not.
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
        Intent relaunch = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), relaunch.getComponent().getClassName());
    }

    @Test
    public void aDenialShowsTheSettingsDialogAndItsReturnRelaunches() {
        WebActivity activity = open();
        activity.onRequestPermissionsResult(101, PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial does not finish the screen: the screen stays open behind the dialog until the
        // user chooses.
        assertFalse(activity.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The settings intent may appear only after the click returns, so the test waits on
        // Host.until before reading it.
        Host.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // The return from settings comes in as request code 9001. A result code of 0 and null data
        // still lead to a relaunch.
        activity.onActivityResult(9001, 0, null);
        assertTrue(activity.isFinishing());
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherRequestCodesAreIgnored() {
        WebActivity activity = open();
        activity.onRequestPermissionsResult(7, PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
    }
}
