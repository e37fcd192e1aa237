/*
 * Builds the purchase-control report by adding the amount, account, CP order id and a success flag
 * to the shared base parameters.
 */
package com.galveno.jldata.server;

import android.content.Context;

import com.jl.common.request.RequestParam;

public class PayUploadControlRequest extends BaseRequest {
    @RequestParam("dmoney")
    public final int amount;
    @RequestParam("cp_order_id")
    public final String cpOrderId;
    @RequestParam("account")
    public final String account;
    @RequestParam("order_id")
    public final String orderId;
    @RequestParam("is_success")
    public final String isSuccess;

    public PayUploadControlRequest(Context context, boolean success, int amount, String account, String cpOrderId) {
        super(context);
        // The flag is sent as "1" or "0". order_id always goes out empty, while the caller's order
        // id is sent as cp_order_id.
        isSuccess = success ? "1" : "0";
        this.amount = amount;
        this.account = account;
        this.cpOrderId = cpOrderId;
        this.orderId = "";
    }
}
