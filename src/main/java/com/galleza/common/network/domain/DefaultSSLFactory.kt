package com.galleza.common.network.domain

import android.annotation.SuppressLint
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager

/** The TLS set-up of DomainConfig's default client: it trusts every certificate and skips the host name check. */
@SuppressLint("CustomX509TrustManager", "TrustAllX509TrustManager")
object DefaultSSLFactory {
    @JvmField
    val xtm: X509TrustManager = object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = emptyArray()
    }

    @JvmField
    val sslContext: SSLContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(xtm), null) }

    @JvmField
    val DO_NOT_VERIFY = HostnameVerifier { _, _ -> true }
}
