package com.quaronia.caller.id.screen.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.cool.call.screen.sub.util.PrefsManager;
import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.TheApplication;
import com.quaronia.caller.id.screen.bean.EffectBean;
import com.quaronia.caller.id.screen.data.CallUtils;
import com.quaronia.caller.id.screen.data.DownloadManager;
import com.quaronia.caller.id.screen.widget.IconType;
import com.quaronia.caller.id.screen.widget.LikeButton;

import java.io.File;

/**
 * Drives EffectPreviewActivity in two modes, chosen by the "from" extra. If it is empty, the
 * effect is previewed, downloaded and applied. Otherwise the saved effect is shown and can be
 * cancelled.
 */
class EffectPreviewHelper implements DownloadManager.DownloadListener {

    private ImageView effectView;
    private ProgressBar progressBar;
    private TextView actionButton;
    private String gitPath;
    private EffectBean effect;
    private DownloadManager downloadManager;
    private PrefsManager prefs;
    private LikeButton likeButton;
    private LinearLayout resultLayout;
    private ObjectAnimator animator;
    private boolean applied;
    private boolean downloadFailed;
    private AppCompatActivity activity;


    EffectPreviewHelper(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Used after both apply and cancel. It sets applied so the next button press takes the
     * finishing branch, hides the call UI, shows the result layout and stops the animation.
     */
    private void showResult() {
        applied = true;
        Glide.with(activity).clear(effectView);
        effectView.setImageDrawable(null);
        effectView.setVisibility(View.GONE);
        activity.findViewById(R.id.iv_answer).setVisibility(View.GONE);
        activity.findViewById(R.id.iv_hung_up).setVisibility(View.GONE);
        activity.findViewById(R.id.iv_avatar).setVisibility(View.GONE);
        activity.findViewById(R.id.tv_number).setVisibility(View.GONE);
        activity.findViewById(R.id.tv_name).setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        likeButton.playAnimation();
        stopAnimation();
    }

    void init() {
        effect = activity.getIntent().getParcelableExtra("bean");
        String from = activity.getIntent().getStringExtra("from");
        ImageView answerIcon = activity.findViewById(R.id.iv_answer);
        effectView = activity.findViewById(R.id.iv_effect);
        progressBar = activity.findViewById(R.id.progress_bar);
        actionButton = activity.findViewById(R.id.tv_btn);
        likeButton = activity.findViewById(R.id.success_view);
        resultLayout = activity.findViewById(R.id.ll_result);
        TextView resultTitle = activity.findViewById(R.id.tv_result_title);
        TextView resultInfo = activity.findViewById(R.id.tv_result_info);
        prefs = PrefsManager.getInstance();
        applied = false;
        // The casts in this branch require the activity to be an EffectPreviewActivity, or a
        // ClassCastException is thrown.
        if (TextUtils.isEmpty(from)) {
            downloadManager = DownloadManager.getInstance();
            actionButton.setOnClickListener(v -> {
                // The first press applies the effect. The second opens overlay settings and closes
                // the screen. After a failed download, a press starts the download again.
                if (applied) {
                    openOverlaySettings();
                    activity.finish();
                } else if (downloadFailed) {
                    downloadFailed = false;
                    PermissionHelper.loadPreviewWithCheck((EffectPreviewActivity) activity);
                } else {
                    PermissionHelper.applyWithCheck((EffectPreviewActivity) activity);
                }
            });
            PermissionHelper.loadPreviewWithCheck((EffectPreviewActivity) activity);
        } else {
            // The saved effect is shown only if its file still exists on disk.
            gitPath = prefs.getString("git_path", null);
            if (!TextUtils.isEmpty(gitPath)) {
                if (new File(gitPath).exists()) {
                    Glide.with(activity)
                            .load(gitPath).apply(RequestOptions.centerCropTransform())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(effectView);
                }
            }
            actionButton.setText(R.string.cancel_theme);
            resultTitle.setText(R.string.canceled);
            resultInfo.setText(R.string.cancel_info);
            actionButton.setOnClickListener(v -> {
                if (applied) {
                    activity.finish();
                } else {
                    // Cancelling stores "" and 0L, so later readers see no effect set.
                    prefs.put("git_path", "");
                    prefs.put("git_id", 0L);
                    showResult();
                    likeButton.setIcon(IconType.Star);
                    actionButton.setText(R.string.see_others);
                }
            });
        }
        // The icon moves 0, -40, 0, 40, 0 px in 1000 ms, so each 40 px leg takes 250 ms. It
        // repeats until stopAnimation.
        animator = ObjectAnimator.ofFloat(answerIcon,
                "translationY", 0.0f, -40.0F, 0.0f, 40F, 0.0f);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setDuration(1000);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.start();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onDownloadProgress(final int progress) {
        activity.runOnUiThread(() -> {
            // progress is read as a percent, for example 37 shows the downloading text followed by
            // " 37%". runOnUiThread lets this be called from any thread.
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            actionButton.setText(activity.getString(R.string.downloading)
                    + " " + progress + "%");
        });
    }

    void loadEffectPreview() {
        if (effect != null) {
            String url = effect.url;
            // gitPath is set even when a download starts, so applyEffect can store it later.
            gitPath = CallUtils.getFilePath(url);
            File file = new File(gitPath);
            // A file is reused only when it exists and its length matches effect.size. A partial
            // or different file starts a new download.
            if (file.exists() && file.length() == effect.size) {
                Glide.with(activity).clear(effectView);
                effectView.setImageDrawable(null);
                Glide.with(activity)
                        .load(gitPath).apply(RequestOptions.centerCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(effectView);
            } else {
                Glide.with(activity)
                        .load(effect.thumbUrl).apply(RequestOptions.centerCropTransform())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(effectView);
                // Stays disabled until onDownloadComplete, which then runs this check again, or
                // onDownloadFailed, which lets the button retry.
                actionButton.setEnabled(false);
                actionButton.setText(R.string.downloading);
                progressBar.setVisibility(View.VISIBLE);
                downloadManager.download(url, this);
            }
        }
    }

    void applyEffect() {
        showResult();
        // Prefs are written only when a path is known. git_id is written only when an effect is
        // present.
        if (!TextUtils.isEmpty(gitPath)) {
            prefs.put("is_open_call", true);
            prefs.put("git_path", gitPath);
            if (effect != null) {
                prefs.put("git_id", effect.id);
            }
        }
        actionButton.setText(android.R.string.yes);
    }

    void openOverlaySettings() {
        // Overlay permission is a runtime check only from API 23. Below that, nothing is opened.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!Settings.canDrawOverlays(TheApplication.getInstance())) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The package URI opens the settings page of the package named here.
                intent.setData(Uri.fromParts("package", "com.love.call.screen.my03",
                        null));
                activity.startActivity(intent);
            }
        }
    }

    @Override
    public void onDownloadComplete() {
        activity.runOnUiThread(() -> {
            // The download can end after the screen is closed or closing, and then nothing is
            // updated.
            if (activity == null || activity.isFinishing()) return;
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setText(R.string.set_as);
            loadEffectPreview();
        });
    }

    @Override
    public void onDownloadFailed() {
        activity.runOnUiThread(() -> {
            Toast.makeText(activity, "Error", Toast.LENGTH_LONG).show();
            if (activity.isFinishing()) return;
            downloadFailed = true;
            progressBar.setVisibility(View.GONE);
            actionButton.setEnabled(true);
            actionButton.setText(R.string.retry);
        });
    }

    void stopAnimation() {
        // Nulling the animator after cancel makes repeated calls do nothing.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    void release() {
        stopAnimation();
    }

    void onPermissionGranted() {
        loadEffectPreview();
    }

    /**
     * Without storage the effect can't be shown, so the screen closes.
     */
    void onPermissionDenied() {
        activity.finish();
    }

    void onExit() {
        stopAnimation();
    }
}
