/*
 * Turns a subclass's @RequestParam fields, plus optional extra map entries, into JSON. The JSON is
 * AES-encrypted and wrapped in "data=<encrypted>&time=<seconds>&sign=<signature>". GET and POST
 * use the same string unless a subclass overrides toGetParam or toPostParam. The signature covers
 * the encrypted data before URL-encoding, so the server has to decode before it verifies.
 */
package com.jl.common.request;

import android.content.Context;

import com.jl.common.encrypt.EncryptApi;
import com.jl.common.tools.DecodeUtils;
import com.jl.common.tools.Logger;
import com.jl.common.tools.TimeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RequestTools {

	public static final String FLAG_PARAM_LINK = "&";
	public static final String PARAM_SIGN = "sign";

	public String toGetParam(Context context) {
		return toPostParam(context);
	}

	public String toPostParam(Context context) {
		return toPostParam(context, null);
	}

	public final String toPostParam(Context context, HashMap<String, String> map) {
		JSONObject jsonObject = generateJsonByFields(map);
		String encryData = EncryptApi.aesEncrypt(context, jsonObject.toString());
		// The time comes from TimeUtils' server time and is both signed and sent, so the two
		// values always match.
		String currentTime = TimeUtils.getServerTimeInSeconds();

		String paramStr = "data=" + encryData + FLAG_PARAM_LINK + "time=" + currentTime;
		// The signature is taken over the raw encrypted value and time. Only the data part is
		// URL-encoded afterwards, and the sign value is appended as returned.
		String encryptSign = EncryptApi.sign(context, paramStr);
		String encryDataUrlEncode = DecodeUtils.urlEncode(encryData); // 防止url中存在特殊字符造成参数混乱
		return "data=" + encryDataUrlEncode + FLAG_PARAM_LINK + "time=" + currentTime + FLAG_PARAM_LINK + PARAM_SIGN
				+ "=" + encryptSign;
	}

	/**
	 * Map entries go in first, so an annotated field with the same key overwrites them. A public
	 * field declared on the class shows up in both the declared and public lists and is simply put
	 * twice.
	 */
	private JSONObject generateJsonByFields(HashMap<String, String> map) {
		List<Field> fields = new ArrayList<>();
		// getDeclaredFields covers only the concrete subclass. getFields adds inherited public
		// fields, so non-public fields of a superclass are not read.
		fields.addAll(Arrays.asList(getClass().getDeclaredFields()));
		fields.addAll(Arrays.asList(getClass().getFields()));
		fields.addAll(Arrays.asList(getClass().getInterfaces().getClass().getDeclaredFields()));

		JSONObject jsonObject = new JSONObject();

		if (map != null && map.size() != 0) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				try {
					jsonObject.put(entry.getKey(), entry.getValue());
				} catch (JSONException e) {
					Logger.error("JL_SDK_EXCEPTION", "Put values from transparent map in JSONObject", e);
				}
			}
		}

		for (Field field : fields) {
			RequestParam requestParam = field.getAnnotation(RequestParam.class);
			if (requestParam != null) {
				// Needed so private annotated fields can be read reflectively.
				field.setAccessible(true);
				Object obj = null;
				try {
					obj = field.get(this);
				} catch (IllegalAccessException e) {
					Logger.error("JL_SDK_EXCEPTION", "");
				}
				// Null-valued fields are left out of the JSON rather than sent as null.
				if (obj == null) {
					continue;
				}

				String param = requestParam.value();
				// An annotation with an empty value falls back to the Java field name as the JSON
				// key.
				if (param.isEmpty()) {
					param = field.getName();
				}

				try {
					jsonObject.put(param, obj);
				} catch (JSONException e) {
					Logger.error("JL_SDK_EXCEPTION", "object with %s marked can not put in JSONObject", e);
				}
			}
		}
		return jsonObject;
	}

}
