/*
 * Reacts to a start command that carries a phone number and a file path. It looks up the contact
 * name for the number and, after a one-second delay, opens CallScreenActivity with the path,
 * number and name as extras. On API 23 and later, if the app may not draw over other apps, it
 * opens the system overlay-permission screen instead and shows no call screen for that command.
 * Each path returns START_NOT_STICKY. Start handling is serialized on a class-wide lock.
 */
package com.quaronia.caller.id.screen.common;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.text.TextUtils;

import com.quaronia.caller.id.screen.TheApplication;
import com.quaronia.caller.id.screen.activity.CallScreenActivity;
import com.quaronia.caller.id.screen.data.CallUtils;

public class QueryContactService extends Service {

    private static final Object lock = new Object();

    /**
     * Binding is not supported, so the service can only be driven through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because a Service context has no task to launch an activity
     * into. The extra keys are the same ones onStartCommand reads from its own intent.
     */
    private void startCallScreen(Context context, String filePath, String number, String name) {
        Intent intent = new Intent(context, CallScreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("extra_file_path", filePath);
        intent.putExtra("extra_phone_num", number);
        intent.putExtra("extra_phone_name", name);
        context.startActivity(intent);
    }

    @Override
    public void onCreate() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Empty defaults cover a null intent, so later steps still get non-null strings unless the
        // extras themselves are missing.
        String number = "";
        String filePath = "";
        if (intent != null) {
            number = intent.getStringExtra("extra_phone_num");
            filePath = intent.getStringExtra("extra_file_path");
        }
        String name;
        // Short-circuit evaluation skips the contact lookup for an empty number. Both an empty
        // number and an empty or null lookup result leave name as "".
        if (TextUtils.isEmpty(number) || TextUtils.isEmpty(name = CallUtils.getContactName(this, number))) {
            name = "";
        }
        synchronized (lock) {
            // Overlay permission is only checked at runtime from API 23. Older versions fall
            // through to the unconditional delayed launch below.
            if (Build.VERSION.SDK_INT >= 23) {
                if (!Settings.canDrawOverlays(TheApplication.getContext())) {
                    Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    settingsIntent.setData(Uri.fromParts("package", "com.love.call.screen.my03", null));
                    startActivity(settingsIntent);
                    return START_NOT_STICKY;
                }
                // The Handler binds to the looper of the calling thread, which for onStartCommand
                // is the main thread, so the activity starts there after 1000 ms. The final copies
                // exist because the lambda can capture only effectively final locals, and number
                // and name are reassigned above.
                Handler handler = new Handler();
                String finalPath = filePath;
                String finalNumber = number;
                String finalName = name;
                handler.postDelayed(() -> startCallScreen(this, finalPath, finalNumber, finalName), 1000);
                return START_NOT_STICKY;
            }
            // This is the pre-23 path: no overlay check, and the same one-second delayed launch.
            Handler handler = new Handler();
            String finalPath = filePath;
            String finalNumber = number;
            String finalName = name;
            handler.postDelayed(() -> startCallScreen(this, finalPath, finalNumber, finalName), 1000);
            return START_NOT_STICKY;
        }
    }
}
