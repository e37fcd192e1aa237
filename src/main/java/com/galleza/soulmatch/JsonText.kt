package com.galleza.soulmatch

import org.json.JSONObject

/** The value under [key] in the JSON object [json] as text; null when the JSON is unreadable or lacks the key. */
fun getJsonString(json: String?, key: String): String? =
    runCatching { JSONObject(json.orEmpty()) }.getOrNull()?.takeIf { it.has(key) }?.optString(key)
