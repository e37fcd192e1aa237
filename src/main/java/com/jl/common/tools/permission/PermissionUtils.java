/*
 * Checks and requests runtime permissions, reporting each one to a PermissionCallback as granted
 * or denied. A request answers held permissions at once and hands the rest to a headless
 * RequestFragment. The fragment asks the system in onCreate, answers each result, then removes
 * itself. Its fields must be set before it is added, because onCreate reads them. jumpAppSetting
 * opens the app's system details screen, where the user can change permissions by hand.
 */
package com.jl.common.tools.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionUtils {

    public interface PermissionCallback {
        void onGranted(String permission);

        void onDenied(String permission);
    }

    private static final String TAG = "jl_permission_request";

    private PermissionUtils() {
    }

    /**
     * Any result other than PERMISSION_GRANTED counts as not held.
     */
    public static boolean hasAndroidPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestAndroidPermission(Activity activity, String permission, PermissionCallback callback) {
        requestAndroidPermission(activity, new String[]{permission}, callback);
    }

    /**
     * Answers granted permissions at once; asks the system for the others and answers each of
     * them when the user has decided.
     */
    public static void requestAndroidPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        // Held permissions are answered on the caller's thread before this method returns, and
        // missing ones only later. For example, with ["CAMERA", "RECORD_AUDIO"] and the camera
        // held, onGranted("CAMERA") fires now and the fragment asks only for RECORD_AUDIO. A
        // permission listed twice is answered twice.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (hasAndroidPermission(activity, permission)) {
                callback.onGranted(permission);
            } else {
                missing.add(permission);
            }
        }
        // An empty array, or one whose permissions are all held, adds no fragment.
        if (missing.isEmpty()) {
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.permissions = missing.toArray(new String[0]);
        fragment.callback = callback;
        FragmentManager manager = activity.getFragmentManager();
        // The commit is asynchronous, so the fragment's onCreate and the system dialog come after
        // this returns; allowing state loss lets the add go through even after the activity has
        // saved its state.
        manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
    }

    public static void jumpAppSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /** Headless fragment that receives the permission result for any activity. */
    public static class RequestFragment extends Fragment {
        /**
         * Set only by requestAndroidPermission; both stay null when the system recreates the
         * fragment on its own.
         */
        String[] permissions;
        PermissionCallback callback;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // recreated by the system without its request: nothing to answer
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // The request code is fixed, and the result handler does not read it.
            requestPermissions(permissions, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            // A permission with no matching grant result counts as denied. If the system returns
            // empty arrays, no callback fires, but the fragment is still removed.
            for (int i = 0; i < perms.length; i++) {
                if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    callback.onGranted(perms[i]);
                } else {
                    callback.onDenied(perms[i]);
                }
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
