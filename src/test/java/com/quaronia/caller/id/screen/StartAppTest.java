/*
 * Resolves the launcher activity from the manifest and runs it through create, start and resume.
 * It then gathers all visible text and checks that this is the SMS subscription screen with the
 * app's data already loaded.
 */
package com.quaronia.caller.id.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.activity.SmsSubActivity;
import com.quaronia.caller.id.screen.data.EffectManager;
import com.quaronia.caller.id.screen.data.MessageDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as a launcher would and prints what the first screen shows. README's start
 * command runs this class alone.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @After
    public void tearDown() throws Exception {
        AppReset.resetSingletons();
    }

    @Test
    public void launcherOpensSubscriptionScreenWithDataStarted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher entry, so the test follows whichever activity is marked as
        // launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        // The launch intent is passed in so the activity receives the launcher's MAIN intent.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        // Printed before the asserts so the screen's text shows even when one fails.
        System.out.println("Screen " + launcher.getSimpleName() + " shows: " + texts);

        assertEquals(SmsSubActivity.class, launcher);
        assertNotNull(activity.findViewById(R.id.iv_sub_gif));
        assertNotNull(activity.findViewById(R.id.progress_bar));
        assertTrue(texts.contains(activity.getString(R.string.sub_description)));
        // TheApplication started the data: effects loaded and the message table filled.
        assertEquals(4, EffectManager.getInstance().getEffects(0).size());
        // Counts messages of type 1 in language 1.
        assertEquals(3, MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(1, 1).size());
    }

    private static void collectTexts(View view, List<String> texts) {
        // Returning here skips the view's whole subtree, so text under a hidden parent is not
        // collected.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
