/*
 * Asks MdidSdkHelper for device ids and turns the answer into one SupplementIdsInfo callback.
 * executeObtainIds starts the SDK with this object as its listener, OnSupport receives the result,
 * and onIdsCallback forwards it. The isCallback flag lets the callback fire at most once, whether
 * the answer comes from OnSupport or from a failing start code.
 */
package com.galveno.jlcore;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.galveno.jlcore.proxy.SupplementIdsInfo;
import com.jl.common.tools.Logger;

/**
 * 补充设备id，目前获取 oaid
 */
public class SupplementIds implements IIdentifierListener {

    /**
     * 是否已经回调
     */
    public volatile boolean isCallback = false;
    public IdsCallback idsCallback;

    /**
     * 构造方法
     *
     * @param idsCallback ids回调
     */
    public SupplementIds(IdsCallback idsCallback) {
        this.idsCallback = idsCallback;
    }

    /**
     * 调用 MdidSdkHelper 获取id
     *
     * @param context 上下文
     * @return 返回码
     */
    private int callFromReflect(Context context) {
        // Registers this object as the SDK listener and returns the SDK's code unchanged.
        return MdidSdkHelper.InitSdk(context, true, this);
    }

    private void onIdsCallback(boolean isSupport, String oaid, String vaid, String aaid) {
        // The flag is set before forwarding, so later calls are ignored, such as an OnSupport that
        // arrives after an error code was already reported.
        if (idsCallback != null && !isCallback) {
            isCallback = true;
            idsCallback.onIdsCallback(new SupplementIdsInfo(isSupport, oaid, vaid, aaid));
        }
    }

    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // A null supplier is reported as unsupported with empty id strings.
        if (idSupplier == null) {
            Logger.info("JINTERNAL", "IdSupplier is null, Can't get ids");
            onIdsCallback(false, "", "", "");
            return;
        }
        String oaid = idSupplier.getOAID();
        String vaid = idSupplier.getVAID();
        String aaid = idSupplier.getAAID();
        Logger.info("JINTERNAL", "Supplement Ids Callback, isSupport:%b, oaid:%s, vaid:%s, aaid:%s", supported, oaid, vaid, aaid);

        //执行回调
        onIdsCallback(supported, oaid, vaid, aaid);
    }

    /**
     * 执行获取oaid
     *
     * @param context 上下文
     */
    public void executeObtainIds(Context context) {
        int errCode = callFromReflect(context);
        // Any code other than 1008614 is reported at once as unsupported with empty ids; with that
        // code the result is left to OnSupport.
        if (errCode != 1008614) {
            onIdsCallback(false, "", "", "");
        }
        Logger.info("JINTERNAL", "execute return code:%d", errCode);
    }

    /**
     * 回调接口
     */
    public interface IdsCallback {
        /**
         * 回调方法
         *
         * @param idsInfo 设备id信息
         */
        void onIdsCallback(SupplementIdsInfo idsInfo);
    }
}
