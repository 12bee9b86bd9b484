/*
 * Drives PermissionHelper through the preview screen in Robolectric. Each test feeds denied
 * results and rationale flags, clicks the dialog that follows, and checks whether a new request is
 * made or the screen closes.
 */
package com.quaronia.caller.id.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.quaronia.caller.id.screen.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

/** PermissionHelper's branches for the preview's storage permission. */
@RunWith(RobolectricTestRunner.class)
public class EffectPermissionTest {

    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * One entry per permission in STORAGE, both denied.
     */
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @After
    public void tearDown() throws Exception {
        // Clears rationale flags so one test's setting does not leak into the next.
        ShadowPackageManager.reset();
        AppReset.resetSingletons();
    }

    private static EffectPreviewActivity open() {
        return Robolectric.buildActivity(EffectPreviewActivity.class).setup().get();
    }

    private static void showRationale() {
        // Only READ is flagged; the tests rely on that one flag being enough for the helper's
        // rationale branch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the work the click posts before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deniedLoadWithRationaleAsksAgain() {
        EffectPreviewActivity activity = open();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Opening the screen already asked for the load permission.
        assertEquals(0, first.requestCode);
        showRationale();
        activity.onRequestPermissionsResult(0, STORAGE, DENIED);
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        // A new request object shows that the positive button asked again, rather than just
        // keeping the first request.
        assertNotSame(first, again);
        assertEquals(0, again.requestCode);
    }

    @Test
    public void refusedRationaleClosesScreen() {
        // Set before opening, so the first check finds a rationale due and shows the dialog
        // instead of asking.
        showRationale();
        EffectPreviewActivity activity = open();
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void neverAskAgainOnApplyClosesScreen() {
        EffectPreviewActivity activity = open();
        // No rationale flag is set, so this denial takes the never-ask path for apply.
        activity.onRequestPermissionsResult(1, STORAGE, DENIED);
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
