package com.galveno.jlcore.consent;

/**
 * Stores all error codes
 *
 * @see ErrorCode#SUCCESS
 */
public final class ErrorCode {

    /**
     * 操作成功
     */
    public static final int SUCCESS                     = 1000;
    /**
     * 参数问题 如参数类型不正确 或 参数缺失
     */
    public static final int PARAM_ISSUE                 = 1004;
    /**
     * 帐号已存在，一般在注册判断的时候使用
     */
    public static final int EXIST_ACCOUNT               = 1005;
    /**
     * 用户状态异常，不允许登录
     */
    public static final int OTHERS                      = 1011;
    /**
     * 操作过于频繁
     */
    public static final int TOO_OFTEN                   = 1013;
    /**
     * 账号或密码错误 信息 如 "账号或密码错误,您还可重试2次"
     */
    public static final int WRONG_PWD                   = 1018;
    /**
     * 验证码错误 信息 如 "验证码错误,您还可重试2次"
     */
    public static final int WRONG_CODE                  = 1020;
    /**
     * 该手机号已被注册
     */
    public static final int EXIST_PHONE                 = 1022;
    /**
     * 该帐号不存在
     */
    public static final int NONE_ACCOUNT                = 1023;
    /**
     * 当日发送短信超过上限
     */
    public static final int SMS_LIMIT                   = 1032;
    /**
     * 已绑定手机
     */
    public static final int ALREADY_BIND_PHONE          = 1033;
    /**
     * 用户已经填写过信息
     */
    public static final int USER_ALREADY_ADULT_FILLED   = 1034;
    /**
     * 用户未提交实名
     */
    public static final int USER_NO_ADULT_VERIFY_FILLED = 1036;
    /**
     * 账号注册达到上限
     */
    public static final int ACCOUNT_REGISTER_LIMIT      = 1037;
    /**
     * 订单号缺失
     */
    public static final int ORDER_ID_MISS               = 1042;
    /**
     * 请求正在处理中，稍后再试
     */
    public static final int AGAIN_REQUEST               = 1047;


    /**
     * 登陆缺失
     */
    public static final int LOGIN_MISS                  = 60103;
    /**
     * 登陆取消
     */
    public static final int LOGIN_CANCEL                = 60104;
    /**
     * 支付请求超时
     */
    public static final int PAY_TIME_OUT                = 60202;
    /**
     * 第三方接口错误
     */
    public static final int PAY_API_ERROR               = 60203;
    /**
     * 支付被取消
     */
    public static final int PAY_CANCEL                  = 60204;
    /**
     * 腾讯登录 是如果没有登录
     */
    public static final int YSDK_LOGIN_MISS             = 60301;
    /**
     * 腾讯登录或支付请求超时
     */
    public static final int YSDK_LOGIN_TIME_OUT         = 60302;
    /**
     * 腾讯登录或支付时YSDK没有通知或者通知失败
     */
    public static final int YSDK_LOGIN_NOTIFY_FAILURE   = 60303;
    /**
     * 腾讯支付金额不正确
     */
    public static final int YSDK_PAY_AMOUNT_ILLEGAL     = 60304;
    /**
     * 手机号不合法
     */
    public static final int PHONE_ILLEGAL               = 60401;
    /**
     * 用户支付已达上限
     */
    public static final int USER_PAY_LIMIT              = 60402;

}
