package platform.framework.base.network.annotation

import com.quavatro.ingkee.mechanism.http.build.UrlBuilder
import kotlin.reflect.KClass

object ParamAnnotations {
    /**
     * The URL of a ParamEntity class, made by [builder] from [urlKey] or [url]: a host key and a path
     * ("App_HOST/api/user/info").
     */
    @Retention(AnnotationRetention.RUNTIME)
    @Target(AnnotationTarget.CLASS)
    annotation class Request(val builder: KClass<out UrlBuilder>, val urlKey: String = "", val url: String = "")
}
