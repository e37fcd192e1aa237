/*
 * Requests Android permissions until all are granted. requestAndroidPermission moves to the UI
 * thread, and doRequest asks the system. Once every permission has answered with at least one
 * denial, doRequest shows a dialog that opens the app settings and then a second dialog whose
 * button rechecks the permissions. That check either runs the action or starts the whole request
 * again. The static isRequesting flag blocks overlapping requests from the start of doRequest
 * until full grant or the recheck.
 */
package com.galveno.jlcore;

import android.app.Activity;
import android.view.View;

import com.galveno.jlcore.callback.MethodPasser;
import com.galveno.jlcore.ui.views.CustomAlertDialog;
import com.jl.common.event.EventsApi;
import com.jl.common.proxy.Pair;
import com.jl.common.tools.ResourceUtils;
import com.jl.common.tools.permission.PermissionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ForcePermissionUtil {
    /**
     * 正在请求权限
     */
    public static boolean isRequesting;

    /**
     * 强模式请求权限
     *
     * @param activity   activity
     * @param permission 权限
     * @param reason     权限申请的理由
     * @param action     权限授权后执行的操作
     */
    public static void requestAndroidPermission(final Activity activity, final String[] permission, final String reason, final MethodPasser action) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doRequest(activity, permission, reason, action);
            }
        });
    }

    public static void doRequest(final Activity activity, final String[] permissions, final String reason, final MethodPasser action) {
        // A call made while a request is open is dropped together with its action; the flag is
        // cleared only on full grant or when the completion button is pressed.
        if (isRequesting) {
            return;
        }
        isRequesting = true;
        final List<String> permitList = new ArrayList<>();
        final List<String> denyList = new ArrayList<>();
        // A reason starting with "jl_" is looked up as a string resource name, otherwise it is
        // shown as is; the resolved text is reused for retries.
        final String reason2 = reason.startsWith("jl_") ? ResourceUtils.getStringByName(activity, reason) : reason;
        final CustomAlertDialog completeDialog = new CustomAlertDialog.Builder()
                .setCancelable(false)
                .setTitle("权限申请完成")
                .setInfo("请在设置中赋予对应权限，再点击下面的按钮")
                .setPositiveButton("我已赋予权限", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every permission is checked again, not only the denied ones; a single
                        // missing one restarts the whole request with the resolved reason.
                        boolean permissionAllow = true;
                        for (String permission : permissions) {
                            if (!PermissionUtils.hasAndroidPermission(activity, permission)) {
                                permissionAllow = false;
                                break;
                            }
                        }
                        isRequesting = false;
                        if (permissionAllow && action != null) {
                            action.onPass();
                        }
                        if (!permissionAllow) {
                            requestAndroidPermission(activity, permissions, reason2, action);
                        }
                    }
                })
                .create(activity);

        final CustomAlertDialog goSettingDialog = new CustomAlertDialog.Builder()
                .setCancelable(false)
                .setTitle("申请权限")
                .setInfo(reason2)
                .setPositiveButton("去设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PermissionUtils.jumpAppSetting(activity);
                        // The completion dialog is shown right after the settings screen opens, so
                        // it is waiting when the user comes back.
                        completeDialog.show();
                    }
                })
                .create(activity);
        EventsApi.log("perm_request", new Pair("permission", Arrays.toString(permissions)));
        PermissionUtils.requestAndroidPermission(activity, permissions, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted(String permission) {
                permitList.add(permission);
                // Counts are compared with permissions.length. For example, with 3 permissions, 3
                // grants run the action, while 2 grants and 1 denial, in any order, show the
                // settings dialog when the third answer arrives. Repeated entries or repeated
                // callbacks would shift these counts.
                if (permitList.size() >= permissions.length) {
                    isRequesting = false;
                    if (action != null) {
                        action.onPass();
                    }
                } else if (permitList.size() + denyList.size() >= permissions.length) {
                    goSettingDialog.show();
                }
                EventsApi.log("perm_grant", new Pair("permission", permission));
            }

            @Override
            public void onDenied(String permission) {
                denyList.add(permission);
                // The settings dialog appears only after every permission has answered, not at the
                // first denial.
                if (permitList.size() + denyList.size() >= permissions.length) {
                    goSettingDialog.show();
                }
                EventsApi.log("perm_deny", new Pair("permission", permission));
            }
        });
    }
}
