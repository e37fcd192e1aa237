/*
 * Single-instance entry point, the enum constant REPORTER, for a data-reporting SDK that keeps one
 * Application and one ActionExecutor. init must run first: it reads URL resources, installs a
 * crash handler, configures EventsApi, creates the executor and forwards every activity start to
 * its foreground method, setting isInited last. active then ties one main Activity's lifecycle to
 * the executor and activates it once the phone-state permission request resolves. purchase and
 * register assert isInited before forwarding to the executor with the stored application;
 * foreground initialises on demand, and complete forwards without a check.
 */
package com.galveno.jldata;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.galveno.jlcore.ActionExecutor;
import com.galveno.jldata.data.DataPreference;
import com.galveno.jldata.proxy.DefaultLifecycleCallbacks;
import com.galveno.jldata.proxy.Urls;
import com.jl.common.event.CrashHandler;
import com.jl.common.event.EventsApi;
import com.jl.common.tools.Assert;
import com.jl.common.tools.Logger;
import com.jl.common.tools.permission.PermissionUtils;

public enum JLData {

    REPORTER;

    /**
     * volatile so that the flag written at the end of init is visible to callers on other threads.
     */
    public volatile boolean isInited;
    public final String initMissTip = "CRASH: All JLData api should call after init";
    public Application application;
    public ActionExecutor executor;

    /**
     * 激活SDK统计功能
     */
    public void active(final Activity main) {
        Assert.isTrue(isInited, initMissTip);
        Assert.notNull(main, "CRASH: JLdata active method passed Activity argument can not be null");

        // The main Activity is already created when active runs, and the callback registered below
        // cannot see that creation, so onCreate is forwarded directly.
        executor.onCreate(main);

        // The callbacks fire for every activity in the app, so each one filters on main; on main's
        // destruction the callback removes itself, so a later active call with a new Activity
        // starts fresh.
        application.registerActivityLifecycleCallbacks(new DefaultLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity activity) {
                if (main.equals(activity)) {
                    executor.onDestroy(activity);
                    application.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (main.equals(activity)) {
                    executor.onPaused(activity);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (main.equals(activity)) {
                    executor.onResume(activity);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                if (main.equals(activity)) {
                    executor.onSaveInstance(activity, outState);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (main.equals(activity)) {
                    executor.onStart(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (main.equals(activity)) {
                    executor.onStop(activity);
                }
            }
        });

        // Both outcomes call executor.active, so activation goes ahead whether or not the
        // phone-state permission is granted.
        PermissionUtils.requestAndroidPermission(main, "android.permission.READ_PHONE_STATE", new PermissionUtils.PermissionCallback() {
            @Override
            public void onDenied(String permission) {
                executor.active(main);
            }

            @Override
            public void onGranted(String permission) {
                executor.active(main);
            }
        });
    }

    /**
     * 通知所有需要用户交互的事件已完成
     */
    public void complete() {
        executor.complete(application);
    }

    /**
     * 处于前台 用于activated统计
     * <p>
     * 用于统计该游戏当天的启动量
     *
     * @param main 激活activated的Activity
     */
    @Deprecated
    public void foreground(Activity main) {
        // Unlike the other methods, this one runs init itself, using the activity's Application,
        // when init has not happened yet.
        if (!isInited) {
            init(main.getApplication());
        }

        Assert.notNull(main, "CRASH: JLdata onStart method passed Activity argument can not be null");

        executor.foreground(main);
    }

    /**
     * 初始化JLData
     * . 尽早初始化才可以更好的统计数据
     * . 使用 {@link com.galveno.jlcore.ActionExecutor} 的成员方法来进行 action 分发
     *
     * @param app 需要配合 {@link Application#registerActivityLifecycleCallbacks} 方法，来实现生命周期监听
     */
    public void init(Application app) {
        // Repeated calls only log and return, so the first Application, crash handler and executor
        // stay in place.
        if (isInited) {
            Logger.error("JL_SDK_ERROR", "Duplicate: JLData init already called, do not need init multi times, will not process anything");
            return;
        }

        Assert.notNull(app, "CRASH: JLData init passed application argument can not be null");

        this.application = app;

        // 读取资源
        Urls.read(app);

        // The existing default handler is read before it is replaced and is handed to the new
        // CrashHandler.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler = new CrashHandler(app, handler);
        // 设置异常捕捉器
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // The stored enable flag is applied before EventsApi.init, so events are gated from the
        // first one on.
        EventsApi.setEnable(DataPreference.readEventFlag(app));

        EventsApi.init(app, new JLEventRequest(app));

        // These URLs are filled by Urls.read above, so the read must come before this point.
        EventsApi.setEventUrl(Urls.EVENT);
        EventsApi.setExceptionUrl(Urls.EXCEPTION);

        executor = new ActionExecutor();
        executor.init(app);

        // Every activity start across the app, not only main, is forwarded to executor.foreground.
        app.registerActivityLifecycleCallbacks(new DefaultLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                executor.foreground(activity);
            }
        });

        // Set last, so the isInited assertions in the other methods do not pass while init is
        // still running.
        isInited = true;
    }

    /**
     * 支付
     * 用于统计后台产生的订单信息
     *
     * @param price     支付价格
     * @param orderId   订单唯一标识
     * @param productId 商品唯一标识
     * @param accountId 游戏账号唯一标识
     */
    public void purchase(int price, String orderId, String productId, String accountId) {
        Assert.isTrue(isInited, initMissTip);
        Assert.notNull(orderId, "CRASH: JLData passed purchase argument order id can not be null");
        // The order id is checked for null and then for emptiness; price, productId and accountId
        // are passed on unchecked.
        Assert.notEmpty(orderId, "CRASH: JLData passed purchase argument order id can not be null");

        executor.purchase(application, price, orderId, productId, accountId);
    }

    /**
     * 注册
     * 用于记录该游戏账号是第一次登陆该游戏
     */
    @Deprecated
    public void register(String userId) {
        // The deprecated single-argument form always asks the executor to report the registration.
        register(userId, true);
    }

    /**
     * 注册
     * 用于记录该游戏账号是第一次登陆该游戏
     *
     * @param userId            游戏账号唯一标识
     * @param reportRegister    是否上报注册请求
     */
    public void register(String userId, boolean reportRegister) {
        Assert.isTrue(isInited, initMissTip);
        Assert.notNull(userId, "CRASH: JLData passed register argument user id can not be null");
        Assert.notEmpty(userId, "CRASH: JLData passed register argument user id can not be empty");

        executor.register(application, userId, reportRegister);
    }
}
