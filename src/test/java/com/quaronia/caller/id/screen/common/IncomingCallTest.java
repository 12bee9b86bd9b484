/*
 * Follows an incoming call from the phone-state broadcast to the themed call screen.
 * PhoneStateReceiver gets a ringing intent for NUMBER and, when the call theme is on, starts
 * QueryContactService. The test builds and runs that service by hand. After one second of
 * main-looper time, the next started activity is either CallScreenActivity carrying the file path
 * and the looked-up name, or the overlay-permission settings. A fake contacts provider answers the
 * phone lookup, and a shadowed TelecomManager counts endCall calls so hang-up can be checked.
 */
package com.quaronia.caller.id.screen.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.cool.call.screen.sub.util.PrefsManager;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.AppReset;
import com.quaronia.caller.id.screen.activity.CallScreenActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelecomManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IncomingCallTest.CountingTelecomManager.class)
public class IncomingCallTest {

    /**
     * Sent as the incoming number in every broadcast, and the only number the fake provider
     * recognises.
     */
    private static final String NUMBER = "+66812345678";

    /** Robolectric's endCall does nothing; this one counts the hang-ups. */
    @Implements(TelecomManager.class)
    public static class CountingTelecomManager extends ShadowTelecomManager {
        /**
         * Static so the test can read it from outside the shadow. It is not reset between tests,
         * so the hang-up test sets it to zero just before clicking.
         */
        static int endCalls;

        @Implementation
        public boolean endCall() {
            endCalls++;
            return true;
        }
    }

    /** Contacts with one person, Anna (id 7), who has NUMBER. */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes its columns from the caller's projection and the row gives a name,
            // then an id. MatrixCursor.addRow throws unless the projection has exactly two
            // columns. Any other URI or number gets an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Matches by prefix of the phone-lookup filter URI, then compares the last path
            // segment exactly with NUMBER.
            if (uri.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI.toString())
                    && NUMBER.equals(uri.getLastPathSegment())) {
                cursor.addRow(new Object[]{"Anna", 7L});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Read-only: type, insert, delete and update change nothing and return null or zero.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @After
    public void tearDown() throws Exception {
        // Overlay permission is static shadow state, so it is cleared before the next test runs.
        ShadowSettings.setCanDrawOverlays(false);
        AppReset.resetSingletons();
    }

    /**
     * Every broadcast carries NUMBER as the incoming number, whatever its state.
     */
    private static Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER);
    }

    /**
     * Switches the call theme on with a path and delivers a ringing broadcast. It then runs the
     * service the receiver asked for through create and one startCommand with start id 1. idleFor
     * moves the main-looper clock forward one second so delayed posts fire, and the activity
     * started during that time is returned.
     */
    private static Intent ringWithTheme() {
        Application app = RuntimeEnvironment.getApplication();
        PrefsManager.getInstance().put("is_open_call", true);
        PrefsManager.getInstance().put("git_path", "/sdcard/call_screen/effect_1.gif");
        new PhoneStateReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(QueryContactService.class, service).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void ringingFromContactOpensCallScreenAndHangUpEndsCall() {
        // Registering the fake provider under the contacts authority lets the lookup find the
        // contact. With overlays allowed, the call screen must start.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        ShadowSettings.setCanDrawOverlays(true);
        Intent screen = ringWithTheme();
        assertEquals(CallScreenActivity.class.getName(), screen.getComponent().getClassName());
        // The theme path stored in prefs must reach the screen unchanged.
        assertEquals("/sdcard/call_screen/effect_1.gif", screen.getStringExtra("extra_file_path"));

        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class, screen).setup().get();
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(NUMBER, ((TextView) activity.findViewById(R.id.tv_number)).getText().toString());

        // ANSWER_PHONE_CALLS is granted before the click; hanging up must then reach endCall
        // exactly once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
        CountingTelecomManager.endCalls = 0;
        activity.findViewById(R.id.iv_hung_up).performClick();
        assertEquals(1, CountingTelecomManager.endCalls);

        // Tapping the root view must close the call screen.
        activity.findViewById(R.id.rl_root).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownNumberShowsNumberAsName() {
        // No provider is registered, so the lookup finds no name. The name extra must be empty,
        // the number fills the name view, and the separate number view becomes invisible.
        ShadowSettings.setCanDrawOverlays(true);
        Intent screen = ringWithTheme();
        assertEquals("", screen.getStringExtra("extra_phone_name"));
        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class, screen).setup().get();
        assertEquals(NUMBER, ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_number).getVisibility());
    }

    @Test
    public void withoutOverlayPermissionOpensOverlaySettings() {
        // Overlays stay at their default, not allowed, so the same ringing path must open
        // overlay-permission settings instead of the call screen.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ringWithTheme().getAction());
    }

    @Test
    public void ringingWithoutThemeStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // No theme prefs are set, so ringing must start no service at all.
        new PhoneStateReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void idleClosesCallScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The call screen is open with no intent. An idle broadcast followed by a looper run must
        // finish it.
        CallScreenActivity activity = Robolectric.buildActivity(CallScreenActivity.class).setup().get();
        new PhoneStateReceiver().onReceive(app, phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
