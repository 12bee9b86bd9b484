/*
 * Drives the message screens under Robolectric: a list built from a "type" extra, a detail screen
 * fed a position and a parcelable list, and a send screen fed a "message" string. Each test builds
 * its activity through the full lifecycle, clicks views by id, and then inspects what Robolectric
 * shadows recorded: the next started intent, toasts, the clipboard or dialogs. MessageDbHelper and
 * DataManager are singletons, so the last test resets and reinitialises them to check that a
 * second start does not duplicate rows.
 */
package com.quaronia.caller.id.screen.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.AppReset;
import com.quaronia.caller.id.screen.bean.MessageBean;
import com.quaronia.caller.id.screen.data.DataManager;
import com.quaronia.caller.id.screen.data.MessageDbHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /**
     * Runs after every test so that singletons such as MessageDbHelper are built afresh by the
     * next test instead of keeping state from this one.
     */
    @After
    public void tearDown() throws Exception {
        AppReset.resetSingletons();
    }

    /**
     * setup() runs create, start, resume and visible, and idling the main looper then runs any
     * work the activity posted. Without that, adapter counts or child views could be read before
     * they are filled.
     */
    private static MessageListActivity openList(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)
                .putExtra("type", type);
        MessageListActivity activity = Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Reads the first laid-out row. getChildAt(0) is null when the RecyclerView has laid out no
     * rows, so this would throw rather than return an empty string.
     */
    private static String firstRowText(MessageListActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return ((TextView) list.getChildAt(0).findViewById(R.id.tv_message_content)).getText().toString();
    }

    @Test
    public void listShowsTheTypeInTheLocaleLanguageAndOpensDetail() {
        // With the default locale, type 2 must give exactly three rows, and the first row must be
        // only printable ASCII, from space through tilde.
        MessageListActivity english = openList(2);
        assertEquals(3, ((RecyclerView) english.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(firstRowText(english).matches("[ -~]+"));

        ((RecyclerView) english.findViewById(R.id.recycler_view)).getChildAt(1).performClick();
        Intent detail = shadowOf(english).getNextStartedActivity();
        assertEquals(MessageDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("position", -1));
        assertEquals(3, detail.getParcelableArrayListExtra("data").size());

        // Changing the qualifiers to Thai affects activities built afterwards, so a freshly opened
        // list of the same type must contain at least one code point from the Thai block.
        RuntimeEnvironment.setQualifiers("th-rTH");
        String thai = firstRowText(openList(2));
        assertTrue(thai.codePoints().anyMatch(c -> Character.UnicodeBlock.of(c) == Character.UnicodeBlock.THAI));
    }

    @Test
    public void detailCopiesSharesAndSendsTheShownMessage() {
        // Reads the type 1, language 1 rows straight from the helper so the expected text at index
        // 2 is known without reading the screen. The list needs at least three entries, or get(2)
        // throws.
        ArrayList<MessageBean> messages = MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(1, 1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class)
                .putExtra("type", 1).putExtra("position", 2).putParcelableArrayListExtra("data", messages);
        MessageDetailActivity activity = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        String shown = messages.get(2).content;

        // Copy must put the shown text in the first clip item and show the copied-successfully
        // toast.
        activity.findViewById(R.id.tv_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copied_successfully), ShadowToast.getTextOfLatestToast());

        // Share goes through a chooser. The real share intent is wrapped inside it as EXTRA_INTENT
        // and must carry the same text.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(shown, share.getStringExtra(Intent.EXTRA_TEXT));

        // Send must open MessageSendActivity and pass the text in the "message" extra, which is
        // the extra the send tests read.
        activity.findViewById(R.id.tv_send).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageSendActivity.class.getName(), send.getComponent().getClassName());
        assertEquals(shown, send.getStringExtra("message"));
    }

    @Test
    public void sendHandsTextToSmsAppAndRefusesEmptyText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageSendActivity.class)
                .putExtra("message", "Hello love");
        MessageSendActivity activity = Robolectric.buildActivity(MessageSendActivity.class, intent).setup().get();
        TextView input = activity.findViewById(R.id.et_message);

        // An empty field must start nothing, so getNextStartedActivity returns null.
        input.setText("");
        activity.findViewById(R.id.btn_send).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // With text present, the send screen must use ACTION_SENDTO on a bare "smsto:" URI with no
        // recipient, and put the body in "sms_body".
        input.setText("Hello love");
        activity.findViewById(R.id.btn_send).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Hello love", sms.getStringExtra("sms_body"));
    }

    @Test
    public void backBeforeSendingAsksToDiscard() {
        // Built with no intent, so there is no "message" extra. Cancel on the discard dialog must
        // only dismiss it and leave the activity running.
        MessageSendActivity activity = Robolectric.buildActivity(MessageSendActivity.class).setup().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // The second back press must produce a new dialog, so getLatestDialog is read again.
        // Pressing ok on it finishes the activity.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messageTableIsBuiltOnceAcrossStarts() throws Exception {
        // Type 4, language 0 must hold three rows after the first start.
        assertEquals(3, MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(4, 0).size());
        // A second start opens the copied database again and must not add the rows twice.
        AppReset.resetSingletons();
        // Reinitialising after the reset acts as a second start against the same database; the
        // count must still be three.
        DataManager.init(RuntimeEnvironment.getApplication());
        assertEquals(3, MessageDbHelper.getInstance().getMessagesByTypeAndLanguage(4, 0).size());
    }
}
