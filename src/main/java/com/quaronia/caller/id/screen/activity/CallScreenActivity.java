/*
 * Full-screen incoming-call display that appears over the lock screen. It reads the number, a
 * packed contact string and a background media path from the launching intent, fills the views and
 * bounces the answer icon. The screen closes when the root is tapped or when endCallReceiver gets
 * the end-call broadcast; the hang-up button hands off to CallUtils.endCall. The receiver
 * registered in onCreate and the looping animator are both released in onDestroy.
 */
package com.quaronia.caller.id.screen.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.data.CallUtils;

import java.io.File;

public class CallScreenActivity extends AppCompatActivity {
    /**
     * Looping bounce on the answer icon, held so onDestroy can cancel an animation that would
     * otherwise repeat forever.
     */
    private ObjectAnimator animator;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets the window appear above the keyguard, so the call screen shows while the device is
        // locked.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // requestWindowFeature must run before setContentView, because the platform rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_call_screen);

        final String number= getIntent().getStringExtra("extra_phone_num");
        final String name = getIntent().getStringExtra("extra_phone_name");
        // Absolute path of the background effect; it is loaded only when it names an existing
        // file, otherwise ivEffect keeps whatever the layout gives it.
        final String path = getIntent().getStringExtra("extra_file_path");

        final ImageView ivEffect = findViewById(R.id.iv_effect);
        ImageView ivAvatar = findViewById(R.id.iv_avatar);
        TextView tvNumber = findViewById(R.id.tv_number);
        TextView tvName = findViewById(R.id.tv_name);
        final ImageView ivAnswer = findViewById(R.id.iv_answer);

        // Paired with the unregister in onDestroy; once registered, an end-call broadcast can
        // close this screen at any point.
        registerReceiver(endCallReceiver, new IntentFilter("android.intent.action.end.call"));

        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Glide.with(this).load(path).apply(RequestOptions.centerCropTransform())
                    .transition(DrawableTransitionOptions.withCrossFade()).into(ivEffect);
        }

        // Concatenating with an empty string turns a missing extra into the text "null" instead of
        // passing a null reference.
        tvNumber.setText(number + "");
        if (!TextUtils.isEmpty(name)) {
            try {
                // The name extra packs "displayName,contactId", so "Home,42" shows Home and looks
                // up the photo of contact 42.
                String[] parts = name.split(",");
                if (parts.length > 0) {
                    tvName.setText(parts[0]);
                    // With no comma, parts[1] throws ArrayIndexOutOfBoundsException, and a
                    // non-numeric id throws NumberFormatException; both land in the catch, which
                    // overwrites the name already set with the number.
                    Uri uri = CallUtils.getContactPhotoUri(this, Long.parseLong(parts[1]));
                    if (uri != null)
                        Glide.with(this).load(uri).apply(RequestOptions.centerCropTransform())
                                .transition(DrawableTransitionOptions.withCrossFade()).into(ivAvatar);
                } else {
                    tvName.setText(number + "");
                    tvNumber.setVisibility(View.INVISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
                tvName.setText(number + "");
                tvNumber.setVisibility(View.INVISIBLE);
            }
        } else {
            // With no contact name, the number moves into the name slot and the number row is
            // hidden but keeps its space (INVISIBLE, not GONE).
            tvName.setText(number + "");
            tvNumber.setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.iv_hung_up).setOnClickListener(v -> CallUtils.endCall(CallScreenActivity.this));
        // Tapping anywhere on the root dismisses the screen without ending the call.
        findViewById(R.id.rl_root).setOnClickListener(v -> finish());

        // The keyframes move the icon 25 px up, back to rest, 25 px down and back to rest in each
        // 1000 ms cycle, restarting forever.
        animator = ObjectAnimator.ofFloat(ivAnswer, "translationY", 0f, -25f, 0f, 25f, 0f);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }


    @Override
    protected void onDestroy() {
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            unregisterReceiver(endCallReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        super.onDestroy();
    }


    /**
     * Finishes the activity only for the custom end-call action; a null intent or any other action
     * is ignored.
     */
    private BroadcastReceiver endCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            if (TextUtils.equals(intent.getAction(), "android.intent.action.end.call")) {
                //接收广播退出该界面
                finish();
            }
        }
    };
}
