/*
 * Full-screen preview of a call effect whose logic lives in an EffectPreviewHelper created in
 * onCreate. The activity forwards lifecycle, back and home events to that helper and turns
 * permission outcomes into dialogs or helper calls. System permission results go to
 * PermissionHelper. The package-private hooks below route each outcome: grants and denials go to
 * the helper, rationale cases go to allow/deny or retry dialogs, and never-ask-again cases go to a
 * dialog that closes the screen.
 */
package com.quaronia.caller.id.screen.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;

import com.love.call.screen.my03.R;
import com.quaronia.caller.id.screen.BaseActivity;

import permissions.dispatcher.PermissionRequest;

public class EffectPreviewActivity extends BaseActivity {
    /**
     * Created in onCreate and used by every later callback, so those callbacks assume onCreate has
     * already run.
     */
    EffectPreviewHelper presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_effect_preview);

        //设置Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // An empty title set before setSupportActionBar keeps the activity label off the toolbar.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        //设置home键
        setupHomeAsUp();

        presenter = new EffectPreviewHelper(this);
        presenter.init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // release runs after super.onDestroy, so the helper is torn down last.
        presenter.release();
    }

    @Override
    public void onBackPressed() {
        // onExit runs before the default back handling finishes the activity, the same order the
        // home-button path uses.
        presenter.onExit();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            presenter.onExit();
            finish();
        }
        // Returns true for every item, so each menu event counts as consumed even when it is not
        // the home button.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to PermissionHelper, the same class the retry dialogs below use
        // to re-issue requests.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void onPermissionGranted() {
        presenter.onPermissionGranted();
    }

    void onShowRationale(final PermissionRequest permissionCallback) {
        showRationaleDialog(permissionCallback);
    }

    /**
     * Non-cancelable prompt whose only button re-issues the load permission request; the apply
     * variant below differs only in which request it repeats.
     */
    void showLoadRationaleDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> PermissionHelper.requestLoadPermission(this))
                .setCancelable(false)
                .show();
    }

    void showApplyRationaleDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> PermissionHelper.requestApplyPermission(this))
                .setCancelable(false)
                .show();
    }

    void onPermissionDenied() {
        presenter.onPermissionDenied();
    }

    void onNeverAskAgain() {
        showNeverAskAgainDialog();
    }

    void onShowApplyRationale(PermissionRequest permissionCallback) {
        showRationaleDialog(permissionCallback);
    }

    void onApplyNeverAskAgain() {
        showNeverAskAgainDialog();
    }

    /**
     * Rationale with both choices: Allow continues the pending request through proceed, Deny
     * abandons it through cancel; it cannot be dismissed, so one must be chosen.
     */
    private void showRationaleDialog(final PermissionRequest permissionCallback) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.button_allow, (dialog, which) -> permissionCallback.proceed())
                .setNegativeButton(R.string.button_deny, (dialog, which) -> permissionCallback.cancel())
                .setCancelable(false)
                .show();
    }

    /**
     * After a permanent refusal the only way out is this button, which closes the preview.
     */
    private void showNeverAskAgainDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.permission_never_ask_again)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> finish())
                .setCancelable(false)
                .show();
    }
}
