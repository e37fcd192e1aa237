package com.galleza.common.network.domain.request

import com.galleza.common.network.domain.entity.DomainBean
import com.google.gson.Gson
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/** Fetches the host map from one back end address. */
class DomainRepository private constructor(private val client: OkHttpClient) {

    /** GET [ip] + [apiPath] with [params] as query; throws when there is no readable answer. */
    fun getDomain(ip: String, apiPath: String, params: HashMap<String, String>): DomainBean? {
        val url = (ip.trimEnd('/') + apiPath).toHttpUrl().newBuilder()
            .apply { params.forEach { (key, value) -> addQueryParameter(key, value) } }.build()
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} from $url")
            return gson.fromJson(response.body?.string(), DomainBean::class.java)
        }
    }

    companion object {
        private val gson = Gson()

        @JvmStatic
        fun get(client: OkHttpClient): DomainRepository = DomainRepository(client)
    }
}
