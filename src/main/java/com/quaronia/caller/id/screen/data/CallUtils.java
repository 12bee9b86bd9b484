/*
 * Static helpers over the contacts provider and the telecom service, plus the storage path for
 * effect files. Lookups catch every exception and log it, then return their empty result.
 */
package com.quaronia.caller.id.screen.data;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * Contact lookups for the call screen, hanging up, and where downloaded effects are kept.
 */
public class CallUtils {

    /**
     * Gives "name,contactId" for the number, or "" when no contact has it.
     */
    public static String getContactName(Context context, String number) {
        // Encoded so characters such as '+' or '#' stay part of the path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
        // try-with-resources closes the cursor on every path, including the early return.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Example: a match named Ann with id 42 gives "Ann,42".
                return cursor.getString(0) + "," + cursor.getLong(1);
            }
        } catch (Exception e) {
            Log.e("CallUtils", "getContactName: " + e);
        }
        return "";
    }

    /**
     * Gives the contact's photo, or null when it has none.
     */
    public static Uri getContactPhotoUri(Context context, long contactId) {
        String[] projection = {ContactsContract.Contacts.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                projection, ContactsContract.Contacts._ID + " = ?",
                new String[]{String.valueOf(contactId)}, null)) {
            // An empty photo string counts as no photo, so a null result covers a missing contact,
            // a missing photo and a failed query alike.
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return Uri.parse(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.e("CallUtils", "getContactPhotoUri: " + e);
        }
        return null;
    }

    /**
     * Ends the ringing call where the API offers it (28+) and ANSWER_PHONE_CALLS is held.
     */
    @SuppressLint("MissingPermission")
    public static boolean endCall(Context context) {
        // Below 28, or without the permission, it returns false without trying; the check is made
        // by hand here, which is why the lint warning is suppressed.
        if (Build.VERSION.SDK_INT >= 28 && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // Also false when the system service is absent or when endCall itself reports failure.
            return telecomManager != null && telecomManager.endCall();
        }
        return false;
    }

    /**
     * The effect file for a url: external storage, folder "call_screen", named by the url's last
     * segment.
     */
    public static String getFilePath(String url) {
        // Takes everything after the last '/', so "a/b/rain.mp4" gives "rain.mp4". A url with no
        // '/' keeps the whole string, since -1 + 1 is 0.
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(Environment.getExternalStorageDirectory(), "call_screen/" + name).getAbsolutePath();
    }
}
