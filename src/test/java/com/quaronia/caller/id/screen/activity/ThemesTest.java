/*
 * Covers the theme tabs in MainActivity and the download, apply, cancel and retry paths of
 * EffectPreviewActivity. A loopback HttpServer on a port chosen by the system serves EFFECT, so
 * the download really runs off the main thread. idleUntil sleeps and idles the main looper in turn
 * until the expected state appears. Theme state lives in PrefsManager under "is_open_call",
 * "git_path" and "git_id"; tests seed these keys before building activities and read them
 * afterwards. tearDown stops any server and resets the singletons.
 */
package com.quaronia.caller.id.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cool.call.screen.sub.util.PrefsManager;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.AppReset;
import com.quaronia.caller.id.screen.bean.EffectBean;
import com.quaronia.caller.id.screen.data.CallUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    /**
     * Bytes served for the found path; their length is used both as the bean size and as the
     * expected length of the downloaded file.
     */
    private static final byte[] EFFECT = "GIF89a stand-in effect bytes".getBytes();

    /**
     * Set only by startServer, so tests that never call it leave the field null and tearDown skips
     * stopping it.
     */
    private HttpServer server;

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop(0);
        }
        AppReset.resetSingletons();
    }

    /** Serves EFFECT at /effect.gif on loopback; anything else is 404. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back from getAddress(); a backlog
        // of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/effect.gif");
            // A content length of -1 tells HttpServer that no body follows, so the 404 goes out
            // empty. close() ends the exchange in both cases.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? EFFECT.length : -1);
            if (found) {
                exchange.getResponseBody().write(EFFECT);
            }
            exchange.close();
        });
        server.start();
        return "http://localhost:" + server.getAddress().getPort();
    }

    /**
     * Grants storage before the activity starts, so its permission checks pass. Id 42 is what the
     * apply test later expects in "git_id", and thumbUrl (url plus ".png") always gets a 404 from
     * the server.
     */
    private static EffectPreviewActivity preview(String url) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EffectBean bean = new EffectBean();
        bean.id = 42;
        bean.url = url;
        bean.size = EFFECT.length;
        bean.thumbUrl = url + ".png";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectPreviewActivity.class)
                .putExtra("bean", bean);
        return Robolectric.buildActivity(EffectPreviewActivity.class, intent).setup().get();
    }

    /**
     * Waits at most about five seconds: 200 rounds of a 25 ms sleep, each followed by idling the
     * main looper so callbacks posted from the download thread are delivered. On timeout it
     * returns quietly and leaves the failure to the caller's assertions.
     */
    private static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Collects depth-first, in child order, the text of every shown, non-empty TextView. isShown()
     * is false when the view or any ancestor is not visible, so hidden panels add nothing.
     */
    private static void addShownTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addShownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void tabsListNewestAndMostDownloadedWithAppliedThemeMarked() {
        // Marks effect 3 as applied before the main screen is built, so its list can show the
        // applied mark.
        PrefsManager.getInstance().put("git_id", 3L);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the call-screen section and idling lets the fragments inflate. The pager is
        // found as the second child of the tabs' parent layout.
        activity.findViewById(R.id.rl_call_screen).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pages = (ViewPager) ((ViewGroup) tabs.getParent()).getChildAt(1);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pages.getAdapter();

        // Newest first: effect 4 has the latest update_time in the shipped data.
        RecyclerView newest = adapter.getItem(0).getView().findViewById(R.id.recycler_view);
        // Clicking the first card starts the preview with that bean, which must be effect 4.
        newest.getChildAt(0).findViewById(R.id.cv_content1).performClick();
        EffectBean first = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bean");
        assertEquals(4, first.id);

        // Selecting the second tab must move the pager to page 1. Idling lets that page lay out
        // before its rows are read.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pages.getCurrentItem());
        // Most downloaded first: effect 3, which is also the applied one.
        View row = ((RecyclerView) adapter.getItem(1).getView().findViewById(R.id.recycler_view)).getChildAt(0);
        row.findViewById(R.id.cv_content1).performClick();
        first = shadowOf(activity).getNextStartedActivity().getParcelableExtra("bean");
        assertEquals(3, first.id);
        // The first card's mark is visible because effect 3 is the one stored in "git_id"; mark2
        // must stay hidden.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_mark1).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.iv_mark2).getVisibility());
    }

    @Test
    public void previewDownloadsAppliesThenOpensOverlaySettings() throws Exception {
        // Points the download at the served path, so the request gets a 200 with EFFECT.
        String url = startServer() + "/effect.gif";
        EffectPreviewActivity activity = preview(url);
        TextView button = activity.findViewById(R.id.tv_btn);
        // CallUtils.getFilePath gives the local file for this URL. Waiting for both the enabled
        // button and the full byte count avoids checking state in the middle of the download.
        File file = new File(CallUtils.getFilePath(url));
        idleUntil(() -> button.isEnabled() && file.length() == EFFECT.length);
        assertEquals(activity.getString(R.string.set_as), button.getText().toString());

        // The first click applies the theme: the call theme is switched on, the file path and id
        // 42 are stored, and the result panel is shown.
        button.performClick();
        PrefsManager prefs = PrefsManager.getInstance();
        assertTrue(prefs.getBoolean("is_open_call", false));
        assertEquals(file.getPath(), prefs.getString("git_path", null));
        assertEquals(42, prefs.getLong("git_id", 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_result).getVisibility());
        // Only the result title, the result info and the button show text: no call-UI text stays.
        List<String> shown = new ArrayList<>();
        // Starting from the decor view gathers every visible text in the window. The expected
        // order is result title, result info, then button.
        addShownTexts(activity.getWindow().getDecorView(), shown);
        assertEquals(Arrays.asList(activity.getString(R.string.applied),
                ((TextView) activity.findViewById(R.id.tv_result_info)).getText().toString(),
                button.getText().toString()), shown);

        // A second click on the same button must open the overlay-permission settings and finish
        // the preview.
        button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedDownloadSaysErrorAndButtonRetries() throws Exception {
        // The missing path gets a 404, so the download fails and the activity must show an "Error"
        // toast.
        EffectPreviewActivity activity = preview(startServer() + "/missing.gif");
        idleUntil(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        TextView button = activity.findViewById(R.id.tv_btn);
        View progress = activity.findViewById(R.id.progress_bar);
        // After the failure the button must be enabled again and the progress bar hidden. Clicking
        // it starts a new attempt, which disables the button and shows progress, while nothing is
        // applied.
        assertTrue(button.isEnabled());
        assertEquals(View.GONE, progress.getVisibility());

        button.performClick();
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertFalse(PrefsManager.getInstance().getBoolean("is_open_call", false));
    }

    @Test
    public void currentThemeCancelClearsItThenSeeOthersCloses() {
        // Seeds effect 3 as applied, with its path. The "from" extra set to "main" and no bean
        // opens the preview of the current theme, whose button must read cancel theme.
        PrefsManager.getInstance().put("git_path", "/sdcard/call_screen/effect_3.gif");
        PrefsManager.getInstance().put("git_id", 3L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EffectPreviewActivity.class)
                .putExtra("from", "main");
        EffectPreviewActivity activity = Robolectric.buildActivity(EffectPreviewActivity.class, intent).setup().get();
        TextView button = activity.findViewById(R.id.tv_btn);
        assertEquals(activity.getString(R.string.cancel_theme), button.getText().toString());

        // Cancelling must set the path to an empty string and store 0 as the id; reading with a
        // default of -1 shows that 0 was actually written. The title then reads canceled and the
        // button see others.
        button.performClick();
        assertEquals("", PrefsManager.getInstance().getString("git_path", null));
        assertEquals(0, PrefsManager.getInstance().getLong("git_id", -1));
        assertEquals(activity.getString(R.string.canceled),
                ((TextView) activity.findViewById(R.id.tv_result_title)).getText().toString());
        assertEquals(activity.getString(R.string.see_others), button.getText().toString());

        // Clicking see others must close the screen.
        button.performClick();
        assertTrue(activity.isFinishing());
    }
}
