/*
 * Builds the order-transfer report for a purchase by adding the login token, order id, amount and
 * product details to the base parameters.
 */
package com.galveno.jldata.server;

import android.content.Context;
import android.text.TextUtils;

import com.jl.common.request.RequestParam;
import com.jl.common.tools.TimeUtils;

public class TransferOrderRequest extends BaseRequest {
    @RequestParam("token")
    public String token;
    @RequestParam("cp_order_id")
    public String orderId;
    @RequestParam("amt")
    public int amount;
    /**
     * The order time is the server time in seconds at creation, parsed as an int. A non-numeric
     * string throws NumberFormatException here.
     */
    @RequestParam("order_time")
    public int time = Integer.parseInt(TimeUtils.getServerTimeInSeconds());
    @RequestParam("product_id")
    public String productId;
    @RequestParam("product_name")
    public String productName;

    public TransferOrderRequest(Context context, String token, String orderId, int amount, String productId, String productName) {
        super(context);
        this.token = token;
        this.orderId = orderId;
        this.amount = amount;
        // A null or empty product id or name is sent as an empty string.
        this.productId = TextUtils.isEmpty(productId)? "" : productId;
        this.productName = TextUtils.isEmpty(productName) ? "" : productName;
    }
}
