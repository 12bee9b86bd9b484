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

    /**
     * The static lock serializes onStartCommand across all service instances.
     */
    private static final Object lock = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startCallScreen(Context context, String str, String str2, String str3) {
        Intent intent = new Intent(context, CallScreenActivity.class);
        intent.addFlags(268435456);
        intent.putExtra("extra_file_path", str);
        intent.putExtra("extra_phone_num", str2);
        intent.putExtra("extra_phone_name", str3);
        context.startActivity(intent);
    }

    @Override
    public void onCreate() { }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With no intent, the number and path stay empty. getStringExtra can also give null, which
        // TextUtils.isEmpty treats as empty.
        String str = "";
        String str2 = "";
        if (intent != null) {
            str = intent.getStringExtra("extra_phone_num");
            str2 = intent.getStringExtra("extra_file_path");
        }
        String name;
        // The contact lookup runs only for a non-empty number. No match leaves the name as "".
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(name = CallUtils.getContactName(this, str))) {
            name = "";
        }
        synchronized (lock) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Without overlay permission, the settings page for this package opens instead,
                // and this call gets no call screen.
                if (!Settings.canDrawOverlays(TheApplication.getContext())) {
                    Intent intent2 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent2.setData(Uri.fromParts("package", "com.love.call.screen.my03", null));
                    startActivity(intent2);
                    // START_NOT_STICKY means the system will not restart the service with a null
                    // intent after killing it.
                    return START_NOT_STICKY;
                }
                Handler handler = new Handler();
                // Copies into effectively final locals so the lambda can capture them. The call
                // screen starts one second later.
                String str3 = str2;
                String str4 = str;
                String str5 = name;
                handler.postDelayed(() -> startCallScreen(this, str3, str4, str5), 1000);
                return START_NOT_STICKY;
            }
            Handler handler = new Handler();
            String str3 = str2;
            String str4 = str;
            String str5 = name;
            handler.postDelayed(() -> startCallScreen(this, str3, str4, str5), 1000);
            return START_NOT_STICKY;
        }
    }
}
