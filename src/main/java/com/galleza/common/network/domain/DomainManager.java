/*
 * Keeps a key-to-domain map in a single shared instance. init() loads the map from the MMKV cache,
 * and a periodic task then refreshes it from a list of hosts through DomainRepository. init() must
 * run first; getDomainForKey, startRefreshDomain and the refresh itself throw
 * IllegalStateException without it. Each refresh tries the hosts in order on an IO thread. The
 * first answer with code 0 and data is saved as JSON, merged into the map, and its SLB value,
 * split on commas, becomes the host list for the next refresh. mInitialized flips once per
 * start/stop cycle, so the prepared callback fires once with the first outcome, and
 * stopRefreshDomain resets it.
 */
package com.galleza.common.network.domain;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.galleza.common.network.domain.entity.DomainBean;
import com.galleza.common.network.domain.request.DomainRepository;
import com.google.gson.Gson;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class DomainManager {
    public static final String TAG = "DomainManager";
    public static final String PREFS_KEY = "domains_json";
    public static final String SLB_KEY = "SLB";
    public static volatile DomainManager instance;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static DomainManager getInstance() {
        if (instance == null) {
            instance = new DomainManager();
        }
        return instance;
    }

    public DomainConfig mConfig = null;
    public DomainRepository mRepo;
    public MMKV mMMKV;
    /**
     * Set by init(). mInitialized, by contrast, becomes true only once a refresh attempt has
     * finished.
     */
    public boolean mInited = false;
    public Context mAppContext = null;
    public Gson mGson;
    /**
     * Hosts for the next refresh. updateSlbIp fills it from the SLB entry, and refreshDomains
     * falls back to the configured hosts when it is null or empty.
     */
    public List<String> mSlbIps = null;
    public HashMap<String, String> mDomains = null;
    public Disposable mDisposable = null;
    public Disposable mIntervalDisposable = null;
    public DomainPreparedCallback mPreparedCallback = null;
    public AtomicBoolean mInitialized = new AtomicBoolean(false); // 标志位，是否执行过轮询 IP 列表操作

    /**
     * Guards the methods that read mConfig, which stays null until init runs.
     */
    private void assetInitialized() {
        if (!mInited) {
            throw new IllegalStateException("DomainManager 未执行初始化！！");
        }
    }

    /**
     * Only logs and does not throw, so lookups made before the first refresh return cached values
     * or null.
     */
    private void assetPrepared() {
        if (!mInitialized.get()) {
            Log.i(TAG, "动态域名环境未准备好");
        }
    }

    private void getCachedDomains() {
        String json = mMMKV.getString(PREFS_KEY, "");
        // A missing cache entry reads as an empty string; any parse exception is caught and logged
        // inside parseDomains.
        parseDomains(json);
    }

    /**
     * Accepts only a bean with code 0 and non-empty data. On first use it adopts bean.data itself
     * as the map; later calls clear the map and copy in the new entries, so old keys are dropped.
     */
    private void parseDomains(String jsonString) {
        try {
            DomainBean bean = mGson.fromJson(jsonString, DomainBean.class);
            if (bean != null && bean.code == 0 && bean.data != null && !bean.data.isEmpty()) {
                if (mDomains == null) {
                    mDomains = bean.data;
                } else {
                    mDomains.clear();
                    mDomains.putAll(bean.data);
                }

                if (mDomains.containsKey(SLB_KEY)) {
                    updateSlbIp(mDomains.get(SLB_KEY));
                }
            }
        } catch (Exception e) {
            printLog("读取缓存失败：" + e.getMessage());
        }
    }

    /**
     * 初始化动态域名组件。
     * 需要在应用启动初期调用初始化方法，建议在 Application 的 onCreate() 方法中初始化。
     *
     * @param config 初始化配置
     */
    public synchronized void init(Context context, DomainConfig config) {
        // Later calls are ignored, and the config from the first call stays in effect.
        if (mInited) {
            printLog("DomainManager 已经初始化过了，无需重复初始化");
            return;
        }

        mAppContext = context.getApplicationContext();
        // MMKV must be initialized before defaultMMKV() is requested.
        MMKV.initialize(mAppContext);
        mMMKV = MMKV.defaultMMKV();
        mGson = new Gson();
        mConfig = config;
        // The cache is loaded before mInited is set, so lookups right after init see the domains
        // saved by the previous run.
        getCachedDomains();
        mInited = true;
    }

    /**
     * 获取动态域名的缓存是否可用
     *
     * @return 可用返回 true。
     */
    public boolean domainAvailable() {
        // Checks only the cached map; it says nothing about whether a refresh has completed.
        if (mDomains != null && !mDomains.isEmpty()) return true;
        return false;
    }

    public void setPrepareCallback(DomainPreparedCallback callback) {
        mPreparedCallback = callback;
    }

    /**
     * 获取指定 key 对应的动态域名
     *
     * @param key 动态域名对应的 key。
     * @return 对应 key 的动态域名。可能为空。
     */
    public String getDomainForKey(String key) {
        assetInitialized();
        assetPrepared();

        String str = null;
        boolean devEnvEffect = false;

        // Example: with the develop environment on, prefix "Test" and key "Api", a present
        // "TestApi" entry wins, even if its value is null. Otherwise "Api" is used, and a key
        // found in neither place returns null.
        if (mDomains != null) {
            if (mConfig.mDevelopEnv) {
                // 开发环境的 Key 会多一个前缀，故此处需要将开发环境的 Key 也检查一遍。
                String devKey = mConfig.mDevEnvKeyPrefix + key;
                if (mDomains.containsKey(devKey)) {
                    devEnvEffect = true;
                    str = mDomains.get(devKey);
                }
            }

            if (!devEnvEffect && mDomains.containsKey(key)) {
                str = mDomains.get(key);
            }
        }
        printLog("key = " + key + ", value = " + str + ", devEnv = " + mConfig.mDevelopEnv);
        return str;
    }

    /**
     * 开启动态域名任务。即开启轮询更新域名配置的任务。
     * <p>
     * 在完成动态域名环境的初始化后，即可调用此方法开启任务。此方法需要与 {@link #init(Context, DomainConfig)} 成对出现，
     * 即可以在 onCreate 开启，在 onDestroy 停止。
     * <p>
     * 任务开启后立即请求一次，之后按配置的时间间隔定期请求。
     *
     * @see #stopRefreshDomain()
     */
    public void startRefreshDomain() {
        assetInitialized();

        // Disposing the previous timer keeps repeated calls from stacking refresh tasks.
        if (mIntervalDisposable != null) {
            mIntervalDisposable.dispose();
        }

        // An initial delay of 0 makes the first refresh run immediately, then once every
        // mRefreshInterval milliseconds.
        mIntervalDisposable = Observable.interval(0L, mConfig.mRefreshInterval, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        printLog("执行获取动态域名任务");
                        refreshDomains();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        printLog("定期更新域名任务失败，" + throwable.getMessage());
                    }
                });
    }

    /**
     * 停止更新域名任务。
     * <p>
     * 在不需要动态域名的时候可以停止更新动态域名任务。比如应用进入到后台、过长时间停留在某个界面的时候；
     * 恢复时或者重新显示界面时可以重新开启更新域名任务；
     * <p>
     * 此方法需要与 {@link #startRefreshDomain()} 成对出现。一般情况下，{@link #startRefreshDomain()} 是在 onResume 中开始，
     * onPause 中停止。也就是说对应着打开页面可以开始更新动态域名任务，但是一旦切换到后台，或者跳转到其他页面后就停用此任务，
     * 停用之后可以减轻服务器压力。
     */
    public void stopRefreshDomain() {
        // Cancels both the timer and any request in flight. Resetting mInitialized lets the next
        // start fire the prepared callback again.
        if (mIntervalDisposable != null) {
            mIntervalDisposable.dispose();
        }

        if (mDisposable != null) {
            mDisposable.dispose();
        }

        mInitialized.set(false);
    }

    /**
     * Synchronized with updateSlbIp so the host list is not rebuilt while it is being copied here.
     */
    private synchronized void refreshDomains() {
        assetInitialized();

        if (mRepo == null) {
            mRepo = DomainRepository.get(mConfig.mOkHttpClient);
        }

        if (mSlbIps == null || mSlbIps.isEmpty()) {
            mSlbIps = new ArrayList<>();
            mSlbIps.addAll(mConfig.mDomains);
        }

        // The list is copied because handleSuccess, running on the main thread, can clear and
        // refill mSlbIps while this loop walks the hosts.
        mDisposable = Observable.just(new ArrayList<String>(mSlbIps))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<List<String>, ObservableSource<DomainBean>>() {
                    @Override
                    public ObservableSource<DomainBean> apply(List<String> strings) {
                        // Each request blocks the IO thread, and the first host returning code 0
                        // with non-null data ends the loop. Exceptions are logged through mLogger
                        // even when logging is off, while null or non-zero answers move on
                        // silently. If every host fails, the chain ends with an error.
                        for (String ip : strings) {
                            try {
                                DomainBean bean = mRepo.getDomain(ip, mConfig.mApiPath, mConfig.mParams);
                                if (bean != null && bean.code == 0 && bean.data != null) {
                                    return Observable.just(bean);
                                }
                            } catch (Exception e) {
                                mConfig.mLogger.log("更新域名配置失败，ip = " + ip + ", err = " + e.getMessage());
                            }
                        }
                        return Observable.error(new Throwable("轮询结束，未拉到域名配置"));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DomainBean>() {
                    @Override
                    public void accept(DomainBean bean) {
                        // compareAndSet lets only the first result since the last stop notify the
                        // callback; later successes just update the data.
                        handleSuccess(bean);
                        if (mInitialized.compareAndSet(false, true)) {
                            printLog("IP 组轮询成功，获取到动态域名，通知初始化成功");
                            if (mPreparedCallback != null) {
                                mPreparedCallback.onPrepared(true, false);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        printLog("获取动态域名失败, 出现异常: " + e.getMessage());
                        // A failed first attempt also marks the cycle as done, so the callback
                        // reports false once and stays quiet afterwards.
                        if (mInitialized.compareAndSet(false, true)) {
                            printLog("IP 组轮询失败，没有获取到动态域名，通知初始化失败");
                            if (mPreparedCallback != null) {
                                mPreparedCallback.onPrepared(false, false);
                            }
                        }
                    }
                });
    }

    private void handleSuccess(DomainBean bean) {
        // The whole bean is stored under PREFS_KEY so that the next init can restore it through
        // parseDomains.
        String json = mGson.toJson(bean);
        mMMKV.putString(PREFS_KEY, json);

        if (mDomains == null) {
            mDomains = new HashMap<>();
        }

        // Entries are merged rather than replaced, so keys missing from the new answer keep their
        // old values.
        mDomains.putAll(bean.data);

        // A response without SLB passes null, which empties the host list; the next refresh then
        // falls back to the configured hosts.
        updateSlbIp(bean.data.get(SLB_KEY));
    }

    /**
     * Example: "a,b" gives [a, b]. Parts are not trimmed, so "a, b" keeps " b" with its leading
     * space. The old list is cleared even when text is empty.
     */
    private synchronized void updateSlbIp(String text) {
        if (mSlbIps != null) {
            mSlbIps.clear();
        }

        if (!TextUtils.isEmpty(text)) {
            if (mSlbIps == null) {
                mSlbIps = new ArrayList<>();
            }

            mSlbIps.addAll(Arrays.asList(text.split(",")));
        }

        if (mSlbIps != null && !mSlbIps.isEmpty()) {
            printLog("缓存的SLB ip列表为：" + mSlbIps);
        } else {
            printLog("缓存的SLB ip列表为：empty");
        }
    }

    /**
     * Stays silent before init and whenever mLoggable is false.
     */
    private void printLog(String msg) {
        if (mConfig != null && mConfig.mLogger != null && mConfig.mLoggable) {
            mConfig.mLogger.log(msg);
        }
    }

    /**
     * 自定义域名请求质量上报，主要配合 OkHttp 的事件流使用，
     * @param host 域名的 host
     * @param costTime 请求耗时，毫秒
     * @param code 请求结果，可为成功类型的 code 或者默认定义的 code，详见 HTTP 错误码
     * */
    public void reportQuality(String host, long costTime, int code) {
        if (mConfig != null && mConfig.mRequestCallback != null) {
            // Forwards the values in the order host, code, costTime, with an empty message.
            mConfig.mRequestCallback.onRequestEnd(host, code, costTime, "");
        }
    }
}
