/*
 * Exercises SmsSubActivity's chain of permission requests and its subscribe flow. The activity
 * asks for storage under request code 2 and, once storage is granted, for SMS under code 3. The
 * tests feed the answers by granting through the application shadow and then calling
 * onRequestPermissionsResult directly. BillingService's subscribed flag decides whether subscribe
 * restarts the offer screen or opens MainActivity. Dialog buttons are clicked and the main looper
 * idled afterwards so that work they posted runs. tearDown restores the billing flag, the package
 * manager shadow and the singletons so the tests stay independent.
 */
package com.quaronia.caller.id.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cool.call.screen.sub.billing.BillingService;
import com.love.call.screen.my03.R;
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

@RunWith(RobolectricTestRunner.class)
public class SubscriptionTest {

    /**
     * Permission arrays and result arrays pair up by index. GRANTED and DENIED have two entries to
     * match STORAGE; the SMS denial builds its own one-entry array.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] SMS = {Manifest.permission.READ_SMS};
    private static final int[] GRANTED = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
    private static final int[] DENIED = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

    @After
    public void tearDown() throws Exception {
        BillingService.setSubscribedForTest(false);
        ShadowPackageManager.reset();
        AppReset.resetSingletons();
    }

    /** The class of the next started screen, passing over the system's permission requests. */
    private static String nextStartedScreen(Activity activity) {
        // Skips queued intents whose getComponent() is null until one with an explicit component
        // appears. If the queue runs out first, getNextStartedActivity returns null and
        // intent.getComponent() throws, which fails the test.
        Intent intent;
        do {
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent.getComponent() == null);
        return intent.getComponent().getClassName();
    }

    /**
     * Walks both permission steps in order. setup() triggers the storage request (code 2);
     * granting it and reporting the result triggers the SMS request (code 3); granting SMS
     * completes the chain. Each grant goes to the application shadow before the callback, so
     * permission checks inside the activity already see it.
     */
    private SmsSubActivity grantBoth() {
        SmsSubActivity activity = Robolectric.buildActivity(SmsSubActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, GRANTED);
        assertEquals(3, shadow.getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SMS);
        activity.onRequestPermissionsResult(3, SMS, GRANTED);
        return activity;
    }

    @Test
    public void grantedPermissionsShowOfferAndUnpaidSubscribeRestarts() {
        // After both grants the offer must show: subscribe and cancel visible, and the description
        // set to the offer title.
        SmsSubActivity activity = grantBoth();
        TextView subscribe = activity.findViewById(R.id.tv_sms_subscribe);
        assertEquals(View.VISIBLE, subscribe.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(activity.getString(R.string.sub_offer_title),
                ((TextView) activity.findViewById(R.id.tv_des)).getText().toString());

        // With no subscription, the subscribe click must restart SmsSubActivity and leave the
        // progress bar hidden.
        subscribe.performClick();
        assertEquals(SmsSubActivity.class.getName(),
                nextStartedScreen(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void paidSubscribeOpensMain() {
        SmsSubActivity activity = grantBoth();
        // The flag is flipped only after the permission chain, so just the click sees the paid
        // state. That click must open MainActivity and finish this screen.
        BillingService.setSubscribedForTest(true);
        activity.findViewById(R.id.tv_sms_subscribe).performClick();
        assertEquals(MainActivity.class.getName(),
                nextStartedScreen(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksToLeaveAndTrySubscribesAgain() {
        SmsSubActivity activity = grantBoth();
        // Back shows an AlertDialog. Its positive button tries again, which restarts this screen;
        // idling runs whatever the button posted.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SmsSubActivity.class.getName(),
                nextStartedScreen(activity));

        // A second back press answered with the negative button must finish the activity instead.
        activity.onBackPressed();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deniedWithRationaleShowsDialogThatAsksAgain() {
        SmsSubActivity activity = Robolectric.buildActivity(SmsSubActivity.class).setup().get();
        // Kept so that the later request can be told apart from this one by identity.
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // Setting the rationale flag for READ_EXTERNAL_STORAGE makes the denial count as a plain
        // refusal rather than never-ask-again. That is what selects the dialog that asks again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.onRequestPermissionsResult(2, STORAGE, DENIED);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Asking again explains first; allow goes on to the system request.
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The rationale must be a new dialog. Allowing it must request storage again under code 2
        // with a new request object, and the screen stays open.
        assertNotSame(dialog, rationale);
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest again = shadowOf(activity).getLastRequestedPermission();
        assertNotSame(first, again);
        assertEquals(2, again.requestCode);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void smsNeverAskAgainClosesScreen() {
        // Storage is granted, then SMS is denied with no rationale flag set for READ_SMS. This is
        // the never-ask-again case.
        SmsSubActivity activity = Robolectric.buildActivity(SmsSubActivity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        activity.onRequestPermissionsResult(2, STORAGE, GRANTED);
        activity.onRequestPermissionsResult(3, SMS, new int[]{PackageManager.PERMISSION_DENIED});

        // The closing dialog appears with subscribe hidden. Its positive button must finish the
        // activity once the looper has run.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(View.GONE, activity.findViewById(R.id.tv_sms_subscribe).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
