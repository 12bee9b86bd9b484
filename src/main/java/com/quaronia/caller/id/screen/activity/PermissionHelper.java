/*
 * Runs the storage permission check in front of two actions on the preview screen. Each entry
 * point takes one of three paths. With both permissions held it acts at once; when the system says
 * a rationale is due it hands the activity a StorageRequest to show behind its dialog; otherwise
 * it asks the system directly. The system's answer comes back through onRequestPermissionsResult,
 * where the request code routes it to the load or apply callbacks.
 */
package com.quaronia.caller.id.screen.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Guards EffectPreviewActivity's storage work: loading the preview (code 0) and applying the
 * effect (code 1). Results go to the activity's package-private callbacks.
 */
final class PermissionHelper {

    /**
     * Both must be granted; the two request codes share this one list.
     */
    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final int REQUEST_LOAD = 0;
    private static final int REQUEST_APPLY = 1;

    static void loadPreviewWithCheck(EffectPreviewActivity activity) {
        // With both held the preview loads at once; with one missing and no rationale due, the
        // system prompt appears instead.
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.onPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.onShowRationale(new StorageRequest(activity, REQUEST_LOAD));
        } else {
            requestLoadPermission(activity);
        }
    }

    static void applyWithCheck(EffectPreviewActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            // The presenter is read straight from the activity's field, so it must exist by the
            // time the user can apply.
            activity.presenter.applyEffect();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.onShowApplyRationale(new StorageRequest(activity, REQUEST_APPLY));
        } else {
            requestApplyPermission(activity);
        }
    }

    /** Asks for loading, straight to the system request. */
    static void requestLoadPermission(EffectPreviewActivity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_LOAD);
    }

    /** Asks for applying, straight to the system request. */
    static void requestApplyPermission(EffectPreviewActivity activity) {
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_APPLY);
    }

    /**
     * A granted result runs the action. A denial with no rationale due means the user has stopped
     * the prompts, so the activity's never-ask path runs. A denial with a rationale due shows the
     * matching dialog again. Any other request code is ignored.
     */
    static void onRequestPermissionsResult(EffectPreviewActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOAD:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onNeverAskAgain();
                } else {
                    activity.showLoadRationaleDialog();
                }
                break;
            case REQUEST_APPLY:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.presenter.applyEffect();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onApplyNeverAskAgain();
                } else {
                    activity.showApplyRationaleDialog();
                }
                break;
        }
    }

    /**
     * Behind a rationale dialog: proceed asks the system, cancel gives up on the screen. Holds
     * the activity weakly, like SmsPermissionHelper's callbacks.
     */
    private static final class StorageRequest implements PermissionRequest {
        /**
         * Weak, so a dialog outliving the activity does not keep it alive; proceed and cancel do
         * nothing once it is gone.
         */
        private final WeakReference<EffectPreviewActivity> activityRef;
        private final int requestCode;

        private StorageRequest(EffectPreviewActivity activity, int requestCode) {
            this.activityRef = new WeakReference<>(activity);
            this.requestCode = requestCode;
        }

        @Override
        public void proceed() {
            EffectPreviewActivity activity = activityRef.get();
            if (activity == null) return;
            // Reuses the code given at construction, so the answer lands in the same switch case.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, requestCode);
        }

        @Override
        public void cancel() {
            EffectPreviewActivity activity = activityRef.get();
            if (activity == null) return;
            activity.onPermissionDenied();
        }
    }
}
