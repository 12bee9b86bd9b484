/*
 * Reacts to phone-state broadcasts, reading two preference keys to decide whether to start the
 * call screen for a ringing call.
 */
package com.quaronia.caller.id.screen.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cool.call.screen.sub.util.PrefsManager;

/**
 * A ringing call starts QueryContactService when a theme is applied; the call going idle closes
 * the call screen through the end-call broadcast.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // Needs PrefsManager started; the Application's onCreate runs before any receiver in
            // the process.
            PrefsManager prefs = PrefsManager.getInstance();
            String path = prefs.getString("git_path", "");
            // Both must hold, the feature switch on and a stored path; if either is missing, no
            // service starts.
            if (prefs.getBoolean("is_open_call", false) && !TextUtils.isEmpty(path)) {
                Intent service = new Intent(context, QueryContactService.class);
                service.putExtra("extra_phone_num", intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER));
                service.putExtra("extra_file_path", path);
                context.startService(service);
            }
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // Sent on every idle state, even when no call screen was started.
            context.sendBroadcast(new Intent("android.intent.action.end.call"));
        }
    }
}
