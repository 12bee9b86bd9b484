package com.quaronia.caller.id.screen.activity;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Runs the permission chain: storage (code 2), then SMS (code 3), then onPermissionsGranted.
 */
final class SmsPermissionHelper {

    private static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private static final String[] SMS_PERMISSIONS = {
            Manifest.permission.READ_SMS
    };


    static void requestStoragePermission(SmsSubActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.requestSmsPermission();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
            activity.showStorageRationale(new  StorageRationaleCallback(activity));
        } else {
            // Code 2 must match the case in onPermissionResult.
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 2);
        }
    }


    static void onPermissionResult(SmsSubActivity activity, int requestCode, int[] grantResults) {


        switch (requestCode) {

            case 2:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // 授权存储卡，接着读取短信权限
                    activity.requestSmsPermission();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                    activity.onStorageNeverAskAgain();
                } else {
                    activity.showStorageRationaleDialog();
                }
                break;
            case 3:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    // 读取短信权限通过
                    activity.onSmsPermissionGranted();
                } else if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, SMS_PERMISSIONS)) {
                    activity.onSmsNeverAskAgain();
                } else {
                    activity.showSmsRationaleDialog();
                }
                break;

        }
    }

    /**
     * Holds the activity weakly so a pending dialog does not keep it alive. If the activity is
     * gone, the callbacks do nothing.
     */
    private static final class StorageRationaleCallback implements PermissionRequest {
        private final WeakReference<SmsSubActivity> activityRef;

        private StorageRationaleCallback(SmsSubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SmsSubActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, 2);
        }

        @Override
        public void cancel() {
            SmsSubActivity activity = activityRef.get();
            if (activity == null) return;
            // A refusal brings back the dialog whose only button asks again.
            activity.showStorageRationaleDialog();
        }
    }


    static void requestSmsPermission(SmsSubActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, SMS_PERMISSIONS)) {
            // Already have permission, do the thing
            activity.onSmsPermissionGranted();
        } else if (PermissionUtils.shouldShowRequestPermissionRationale(activity, SMS_PERMISSIONS)) {
            // Explain why we need the permission, then ask again.
            activity.showSmsRationale(new SmsRationaleCallback(activity));
        } else {
            // Otherwise go straight to the system request.
            ActivityCompat.requestPermissions(activity, SMS_PERMISSIONS, 3);
        }
    }

    private static final class SmsRationaleCallback implements PermissionRequest {
        private final WeakReference<SmsSubActivity> activityRef;

        private SmsRationaleCallback(SmsSubActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void proceed() {
            SmsSubActivity activity = activityRef.get();
            if (activity == null) return;
            ActivityCompat.requestPermissions(activity, SMS_PERMISSIONS, 3);
        }

        @Override
        public void cancel() {
            SmsSubActivity activity = activityRef.get();
            if (activity == null) return;
            activity.showSmsRationaleDialog();
        }
    }


}
