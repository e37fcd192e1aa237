/*
 * Holds the settings that DomainManager reads when it loads, fetches and looks up dynamic domains.
 * The nested Builder collects values through chained setters. Its build() rejects an empty host
 * list, an empty API path or missing params. It then fills in a default OkHttpClient and a no-op
 * Logger before calling the constructor. The resulting object exposes every setting as a public
 * mutable field, and DomainManager reads those fields directly during refresh and lookup.
 */
package com.galleza.common.network.domain;

import android.text.TextUtils;

import com.galleza.common.network.domain.request.OnDomainRequestCallback;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * DomainManager 的配置。
 */
public class DomainConfig {
    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is 10 minutes. Builder.interval starts with this
     * value.
     */
    public final static long REFRESH_INTERVAL = 10 * 60 * 1000L; // 默认 10 分钟更新一次域名地址。
    /**
     * build() puts this in place of a null logger, because DomainManager.refreshDomains calls
     * mLogger.log directly without a null check.
     */
    public final static Logger EMPTY = new Logger() {
        @Override
        public void log(String msg) {
            // 空实现
        }
    };

    /**
     * Hosts that DomainManager tries, in list order, whenever it has no host list learned from the
     * SLB entry.
     */
    public List<String> mDomains;
    public String mApiPath;
    /**
     * Query parameters sent with every domain request; build() requires at least one entry.
     */
    public HashMap<String, String> mParams;
    /**
     * Period in milliseconds for the refresh timer in DomainManager.startRefreshDomain.
     */
    public long mRefreshInterval;
    public boolean mLoggable = false;
    /**
     * When true, getDomainForKey first looks up mDevEnvKeyPrefix + key. For example, "Test" +
     * "DiscoverUrl" gives "TestDiscoverUrl", and the plain key is used only if that entry is
     * absent.
     */
    public boolean mDevelopEnv = false;
    public String mDevEnvKeyPrefix = "Test";
    public OkHttpClient mOkHttpClient = null;
    public OnDomainRequestCallback mRequestCallback = null;
    public Logger mLogger = null;

    /**
     * Stores the arguments exactly as given, with no checks or defaults; those happen only in
     * Builder.build.
     */
    public DomainConfig(List<String> domains, String apiPath, HashMap<String, String> params, OkHttpClient okHttpClient,
                         long refreshInterval, boolean loggable, boolean developEnv, String devEnvKeyPrefix, OnDomainRequestCallback requestCallback,
                         Logger logger) {
        this.mDomains = domains;
        this.mApiPath = apiPath;
        this.mParams = params;
        this.mOkHttpClient = okHttpClient;
        this.mRefreshInterval = refreshInterval;
        this.mLoggable = loggable;
        this.mDevelopEnv = developEnv;
        this.mDevEnvKeyPrefix = devEnvKeyPrefix;
        this.mRequestCallback = requestCallback;
        this.mLogger = logger;
    }

    /**
     * Output for log messages. DomainManager's printLog forwards to it only when mLoggable is
     * true.
     */
    public interface Logger {
        void log(String msg);
    }

    /**
     * Every field starts at the default that build() passes through unless a setter replaces it.
     */
    public static class Builder {
        public long interval = REFRESH_INTERVAL;
        public boolean loggable = false;
        public boolean developEnv = false;
        public List<String> domains;
        public String apiPath;
        public HashMap<String, String> params;
        public OkHttpClient okHttpClient = null;
        public String devEnvPrefix = "Test";
        public OnDomainRequestCallback callback = null;
        public Logger logger = null;

        /**
         * 设置域名地址的更新时间间隔。毫秒值。默认10分钟
         */
        public Builder setRefreshInterval(long interval) {
            this.interval = interval;
            return this;
        }

        /**
         * 设置是否打印日志。调试阶段可设置为true打印日志，用于查看动态域名的初始化状态。
         */
        public Builder setLoggable(boolean loggable) {
            this.loggable = loggable;
            return this;
        }

        /**
         * 设置是否使用测试环境。<br>
         * * 测试环境是通过在 {@link DomainManager#getDomainForKey(String)} 方法中给 key 增加一个 关键词 <b><i>Test</i></b>，
         * 如原先使用 key 为：<i> DiscoverUrl </i>，现在改为：<i> TestDiscoverUrl </i>。并且服务器返回的域名也需要测试环境的。
         * 所有带有此关键词的 key 一律为测试环境 Key。
         */
        public Builder setDevelopEnv(boolean developEnv) {
            this.developEnv = developEnv;
            return this;
        }

        /**
         * 设置测试环境 Key 的前缀。默认为<i> Test </i>。
         */
        public Builder setDevelopPrefix(String prefix) {
            this.devEnvPrefix = prefix;
            return this;
        }

        /**
         * 设置获取域名的 IP 地址。允许写多个，调用方请按照可用性进行排序。轮询时将按照此顺序去请求域名配置，直到成功
         */
        public Builder setDomains(String... domains) {
            // Arrays.asList gives a fixed-size list backed by the varargs array; DomainManager
            // only copies from it.
            this.domains = Arrays.asList(domains);
            return this;
        }

        /**
         * 从后台获取域名配置的请求路径。例如：请求地址为 https://域名/config，则需要设置为 /config。
         */
        public Builder setApiPath(String apiPath) {
            this.apiPath = apiPath;
            return this;
        }

        /**
         * 增加一个 url 参数键值对
         */
        public Builder addParam(String key, String value) {
            // The map is created on the first call, and adding a key again overwrites its earlier
            // value.
            if (this.params == null) {
                this.params = new HashMap<>();
            }
            this.params.put(key, value);
            return this;
        }

        /**
         * 设置自定义的 OkHttp 实例。当请求和接收的报文出现调整时，可能早成请求失败时，可替换为自定义的 OkHttp 实例。
         */
        public Builder setOkHttpClient(OkHttpClient okHttpClient) {
            this.okHttpClient = okHttpClient;
            return this;
        }

        public Builder setRequestCallback(OnDomainRequestCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setLogger(Logger logger) {
            this.logger = logger;
            return this;
        }

        /**
         * The checks run in this order and throw IllegalArgumentException for an empty host list,
         * an empty apiPath or a null or empty params map. Defaults are filled in only after all
         * checks pass.
         */
        public DomainConfig build() {
            if (this.domains.isEmpty()) {
                throw new IllegalArgumentException("获取动态域名的 IP 列表不能为空！");
            }

            if (TextUtils.isEmpty(this.apiPath)) {
                throw new IllegalArgumentException("请求的 url 路径不能为空！");
            }

            if (this.params == null || this.params.isEmpty()) {
                throw new IllegalArgumentException("请求的 参数 不能为空！");
            }

            if (this.okHttpClient == null) {
                this.okHttpClient = getDefaultOkHttpClient();
            }
            if (this.logger == null) {
                this.logger = EMPTY;
            }
            return new DomainConfig(this.domains, this.apiPath, this.params, this.okHttpClient, this.interval,
                    this.loggable, this.developEnv, this.devEnvPrefix, this.callback, this.logger);
        }
    }

    /**
     * Builds a new client on each call, with 5-second limits on the whole call, connect, write and
     * read. Retry on connection failure is disabled, so a failing host errors out instead of
     * OkHttp retrying it. The event listener factory reports each call's time and result to
     * DomainManager.reportQuality.
     */
    public static OkHttpClient getDefaultOkHttpClient() {
        return new OkHttpClient.Builder()
                .callTimeout(5, TimeUnit.SECONDS)
                .connectTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .eventListenerFactory(new OkHttpEventListenerFactory())
                .build();
    }
}
