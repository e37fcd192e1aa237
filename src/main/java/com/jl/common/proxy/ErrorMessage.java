/*
 * Holds an error code, message, optional exception and optional raw data that describe a failure.
 * Every constructor ends up in the five-argument one. Codes from 20500 to 20599 count as store
 * errors, and for those the message is rewritten to carry a separate store code. Constructors that
 * take a store code also log an error when the main code falls outside that range.
 */
package com.jl.common.proxy;

import com.jl.common.tools.Logger;

import java.util.Locale;

public class ErrorMessage {
  public int code;
  public String message;
  public Exception exception;
  public String data;

  public ErrorMessage(int code, String message) {
    this(code, message, null);
  }

  /**
   * The warning is logged after the object is fully built, so a wrong code still produces a usable
   * ErrorMessage with the raw message.
   */
  public ErrorMessage(int code, int storeCode, String message) {
    this(code, storeCode, message, null);
    warningIfNotStoreCode(code);
  }

  public ErrorMessage(int code, String message, Exception exception) {
    this(code, message, exception, null);
  }

  public ErrorMessage(int code, int storeCode, String message, Exception exception) {
    this(code, storeCode, message, exception, null);
    warningIfNotStoreCode(code);
  }

  public ErrorMessage(int code, String message, Exception exception, String data) {
    // Passes store code 0, so a 205xx code given here is still reformatted, with storeErrorCode=0.
    this(code, 0, message, exception, data);
  }

  public ErrorMessage(int code, int storeCode, String message, Exception exception, String data) {
    this.code = code;
    // For example, code 20503, storeCode 7 and message "x" give "storeErrorCode=7,
    // storeErrorMessage=x", while code 404 keeps "x" unchanged.
    if (isStoreCode(code))
      this.message =
          String.format(
              Locale.US,
              "storeErrorCode=%d, storeErrorMessage=%s",
              storeCode,
              message);
    else
      this.message = message;
    this.exception = exception;
    this.data = data;
  }

  private boolean isStoreCode(int code) {
    // Integer division keeps only the hundreds: 20512 / 100 = 205, 20600 / 100 = 206 and -20512 /
    // 100 = -205, so only 20500 to 20599 match.
    return code / 100 == 205;
  }

  private void warningIfNotStoreCode(int code) {
    if (!isStoreCode(code)) {
      Logger.error(
          "JL_SDK_ERROR", "Wrong error code %d set as store error code", code);
    }
  }

  @Override
  public String toString() {
    return "ErrorMessage{"
        + "code="
        + code
        + ", message='"
        + message
        + '\''
        + ", exception="
        + exception
        + ", data='"
        + data
        + '\''
        + '}';
  }
}
