/*
 * Exercises the main screen in Robolectric. Switching tabs moves the pager and updates the title,
 * tab color and action_me item, and the item opens the preview with a non-empty from. A recreate
 * on the themes page keeps that state, and tapping a category starts the message list for that
 * type.
 */
package com.quaronia.caller.id.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.AppReset;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @After
    public void tearDown() throws Exception {
        AppReset.resetSingletons();
    }

    @Test
    public void tabsSwitchPagesAndMenuOpensCurrentTheme() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs whatever setup posted to the main thread before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // The toolbar's own menu, which MainActivity inflates into in onCreate.
        MenuItem me = toolbar.getMenu().findItem(R.id.action_me);
        assertEquals(2, pager.getAdapter().getCount());
        // Page 0 is the messages page, where the item is hidden.
        assertFalse(me.isVisible());

        activity.findViewById(R.id.rl_call_screen).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(me.isVisible());
        assertEquals(activity.getString(R.string.caller_screen_theme), toolbar.getTitle().toString());
        assertEquals(activity.getResources().getColor(R.color.c_tab_txt_select),
                ((TextView) activity.findViewById(R.id.tv_call_screen)).getCurrentTextColor());

        // Called directly rather than by a tap, which is enough to check the started intent.
        activity.onOptionsItemSelected(me);
        // Takes the intent the activity started; if nothing was started this is null and the next
        // line fails.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertFalse(TextUtils.isEmpty(preview.getStringExtra("from")));

        activity.findViewById(R.id.rl_love_messages).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(me.isVisible());
        assertEquals(activity.getString(R.string.title_love_message), toolbar.getTitle().toString());
    }

    @Test
    public void recreateOnThemesPageKeepsPageTitleAndMenu() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        controller.get().findViewById(R.id.rl_call_screen).performClick();
        // recreate saves state, destroys the activity and builds a new one, so page 1 here must
        // come from saved state.
        MainActivity activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Looked up again: the recreated activity has its own toolbar and menu.
        MenuItem me = toolbar.getMenu().findItem(R.id.action_me);
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(activity.getString(R.string.caller_screen_theme), toolbar.getTitle().toString());
        assertEquals(activity.getResources().getColor(R.color.c_tab_txt_select),
                ((TextView) activity.findViewById(R.id.tv_call_screen)).getCurrentTextColor());
        // Checks that the restored page, not page 0, decides the item's visibility.
        assertTrue(me.isVisible());
        activity.onOptionsItemSelected(me);
        assertFalse(TextUtils.isEmpty(shadowOf(activity).getNextStartedActivity().getStringExtra("from")));
    }

    @Test
    public void categoryOpensItsMessageList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView categories = activity.findViewById(R.id.recycler_view);
        // Six categories, matching message types 1 to 6.
        assertEquals(6, categories.getAdapter().getItemCount());
        // Child 1 is the second category, which the asserted extra shows as type 2.
        categories.getChildAt(1).performClick();
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), list.getComponent().getClassName());
        // The default of 0 makes a missing extra fail too.
        assertEquals(2, list.getIntExtra("type", 0));
    }
}
