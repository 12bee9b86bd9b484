package com.quaronia.caller.id.screen.activity;

import permissions.dispatcher.PermissionRequest;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cool.call.screen.sub.BaseSubActivity;
import com.love.call.screen.my03.R;

/**
 * Subscription screen. Permissions are asked storage first, then SMS, through SmsPermissionHelper.
 * The package-private methods below are the helper's callbacks.
 */
public class SmsSubActivity extends BaseSubActivity {

    private TextView subscribeView;
    private TextView cancelView;
    private ProgressBar progressBar;
    private AlertDialog exitDialog;
    private TextView description;
    private TextView smsDescription;

    @Override
    public void setTexts(String descriptionText, String smsDescriptionText, String subscribeText) {
        this.description.setText(descriptionText);
        smsDescription.setText(smsDescriptionText);
        subscribeView.setText(subscribeText);
    }

    @Override
    public void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setCancelVisible(boolean visible) {
        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_sms_sub;
    }

    @Override
    public void initViews() {
        smsDescription = findViewById(R.id.tv_sms_des);
        description = findViewById(R.id.tv_des);
        subscribeView = findViewById(R.id.tv_sms_subscribe);
        progressBar = findViewById(R.id.progress_bar);
        cancelView = findViewById(R.id.tv_cancel);
        ImageView gifView = findViewById(R.id.iv_sub_gif);
        Glide.with(this)
                .asGif()
                .load(R.drawable.img_sub_1)
                .into(gifView);
        subscribeView.setOnClickListener(v -> SmsSubActivity.this.onSubscribeClick());
        cancelView.setOnClickListener(v -> SmsSubActivity.this.onCancelClick());
    }

    /**
     * Shared rationale dialog. It can't be cancelled, so the user must choose allow, which calls
     * proceed(), or deny, which calls cancel().
     */
    private void showPermissionRationale(final PermissionRequest callback) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.button_allow, (dialog, button) -> callback.proceed())
                .setNegativeButton(R.string.button_deny, (dialog, button) -> {
                    callback.cancel();
                })
                .setCancelable(false)
                .show();
    }

    /**
     * The only button closes this screen.
     */
    private void showNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_never_ask_again)
                .setPositiveButton(android.R.string.yes, (dialog, button) -> finish())
                .setCancelable(false)
                .show();
    }

    @Override
    public void requestStoragePermission() {
        SmsPermissionHelper.requestStoragePermission(this);
    }

    @Override
    public void openMain() {
        startActivity(new Intent(this, MainActivity.class));
    }


    @Override
    public void restartActivity() {
        // Starts a fresh instance from the application context, which needs a new task. This
        // instance is not finished here.
        Intent intent = new Intent(this, SmsSubActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    void requestSmsPermission() {
        SmsPermissionHelper.requestSmsPermission(this);
    }

    void onSmsPermissionGranted() {
        onPermissionsGranted();
    }

    void showSmsRationale(final PermissionRequest callback) {
        showPermissionRationale(callback);
    }

    /**
     * Shown after a denial while a rationale is still allowed. Its only button asks again.
     */
    void showSmsRationaleDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.yes, (dialog, button) -> SmsPermissionHelper.requestSmsPermission(SmsSubActivity.this))
                .setCancelable(false)
                .show();
    }

    void onSmsNeverAskAgain() {
        showNeverAskAgain();
    }

    void showStorageRationale(final PermissionRequest callback) {
        showPermissionRationale(callback);
    }

    void showStorageRationaleDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.yes, (dialog, button) -> SmsPermissionHelper.requestStoragePermission(SmsSubActivity.this))
                .setCancelable(false)
                .show();
    }

    void onStorageNeverAskAgain() {
        showNeverAskAgain();
    }

    @Override
    public void onBackPressed() {
        // The dialog is kept in a field so onDestroy can dismiss it and no window is left open
        // after the activity is gone. "Try" clicks subscribe again. "Yes" runs the normal back
        // behaviour.
        exitDialog = new AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(false)
                .setTitle(R.string.exit_dialog_title)
                .setMessage(R.string.exit_dialog_desc)
                .setPositiveButton(R.string.exit_dialog_try, (dialog, which) -> subscribeView.performClick())
                .setNegativeButton(android.R.string.yes, (dialog, which) -> SmsSubActivity.super.onBackPressed())
                .create();
        exitDialog.show();

    }

    @Override
    public void setSubscribeVisible(boolean visible) {
        subscribeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request codes 2 (storage) and 3 (SMS) are handled by the helper. Other codes are ignored
        // there.
        SmsPermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }
}
