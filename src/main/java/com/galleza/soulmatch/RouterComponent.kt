package com.galleza.soulmatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import app.deeplink.AlipaySubRoute
import app.deeplink.AudioMatchRoute
import app.deeplink.VideoDateSettingRoute
import app.deeplink.BaseRoute
import app.deeplink.GroupChatRoute
import app.deeplink.CreateVoiceCardRoute
import app.deeplink.FamilyListRoute
import app.deeplink.ChargeRoute
import app.deeplink.HomePageRoute
import app.deeplink.MessageRoute
import app.deeplink.UserPageRoute
import app.deeplink.UserProfileRoute
import app.deeplink.HomeTabRoute
import app.deeplink.VerificationRoute
import app.deeplink.VerifyRoute
import app.deeplink.VideoMatchDeepLink
import app.deeplink.WebRoute
import app.deeplink.WhoVisitMeDeepLink
import app.deeplink.ZmxyDeepLink
import app.feature.common.check.CheckModule
import base.core.scheme.AppSchemeConfig
import com.galleza.common.util.UserManager
import com.galleza.soulmatch.base.AppStateComponent
import com.galleza.soulmatch.check.AuthCheckModule
import com.galleza.soulmatch.check.CompleteInfoCheckModule
import com.galleza.soulmatch.check.HostCheckModule
import com.galleza.soulmatch.check.LoginCheckModule
import com.galleza.soulmatch.check.SexCheckModule
import com.quavatro.ingkee.common.widget.webkit.InKeWebActivity
import com.quavatro.ingkee.mechanism.servicecenter.webservice.WebKitParam
import androidx.lifecycle.MutableLiveData

/**
 * Opens the app's links, `deep://app?pname=<route>&...`. The route named by pname is dispatched after its default
 * tabs (the home screen under it). The launch check chain runs first when asked (the launch-flow screens ask), or
 * when the route needs a login and nobody is logged in. The LiveData each call returns gets the route's result, true
 * when a check step opened a screen that takes the link on, and false for an unknown route or a bad link.
 */
object RouterComponent {

    private val routes: List<BaseRoute> = listOf(
        AlipaySubRoute(), AudioMatchRoute(), ChargeRoute(), CreateVoiceCardRoute(), FamilyListRoute(), GroupChatRoute(), HomePageRoute(), HomeTabRoute(),
        MessageRoute(), UserPageRoute(), UserProfileRoute(), VerificationRoute(), VerifyRoute(), VideoDateSettingRoute(), VideoMatchDeepLink(), WebRoute(), WhoVisitMeDeepLink(), ZmxyDeepLink()
    )

    /** The steps of the launch check chain, under the names BaseRoute.excludedHosts lists them by, in order. */
    private val checks: Map<String, () -> CheckModule> = mapOf(
        "host" to ::HostCheckModule,
        "Login" to ::LoginCheckModule,
        "sex" to ::SexCheckModule,
        "info_complete" to ::CompleteInfoCheckModule,
        "auth" to ::AuthCheckModule
    )

    /** Where the app goes when no link says otherwise: the home screen. */
    fun defaultTarget(context: Context): Uri = Uri.parse("${AppSchemeConfig.scheme}://app?pname=homepage")

    fun getDefaultUri(context: Context): Uri = defaultTarget(context)

    /** The route name (pname) of an app link, null for any other text. */
    fun parseAction(link: String): String? {
        val uri = Uri.parse(link)
        if (uri.scheme != AppSchemeConfig.scheme || uri.host != "app" || !uri.isHierarchical) return null
        return uri.getQueryParameter("pname")
    }

    /** Opens [url]; with [check] the launch check chain runs first. See the class comment. */
    fun navigate(context: Context, url: String, check: Boolean): LiveData<Boolean> {
        val result = MutableLiveData<Boolean>()
        val route = parseAction(url)?.let { name -> routes.firstOrNull { it.getName() == name } }
        val uri = Uri.parse(url)
        // Links tapped outside any screen (a push, a float view) open over the screen in front.
        val activity = context as? Activity ?: AppStateComponent.currentActivity()
        when {
            route == null -> result.postValue(false)
            !check && (!route.isLoginRequired() || UserManager.ins().isLogin) -> open(activity ?: context, route, uri, result)
            activity != null -> runChecks(activity, uri, route.excludedHosts.asList(), result) {
                open(activity, route, uri, result)
            }
            else -> {
                // The chain needs an activity: the launcher runs it and then opens the link.
                context.startActivity(Intent(context, LauncherActivity::class.java).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                result.postValue(true)
            }
        }
        return result
    }

    fun parseUri(context: Context, url: String, check: Boolean): LiveData<Boolean> = navigate(context, url, check)

    /** Opens a web address in the web screen, and any other link as [navigate] does; no link opens nothing. */
    fun openUrl(context: Context, url: String?, check: Boolean = false) {
        if (url == null) return
        if (url.startsWith("http://") || url.startsWith("https://")) {
            InKeWebActivity.openLink(context, WebKitParam(url, true))
        } else {
            navigate(context, url, check)
        }
    }

    fun openLink(context: Context, url: String?, check: Boolean = false) = openUrl(context, url, check)

    fun openRoute(context: Context, link: String, check: Boolean = false) = openUrl(context, link, check)

    /** Runs the check steps named by [steps] one after the other, then [done]; a step that stops posts true. */
    private fun runChecks(activity: Activity, uri: Uri, steps: List<String>, result: MutableLiveData<Boolean>, done: () -> Unit) {
        val step = steps.firstOrNull() ?: return done()
        val module = checks[step] ?: return runChecks(activity, uri, steps.drop(1), result, done)
        val nextFlag = MutableLiveData<Boolean>()
        nextFlag.observeForever(object : Observer<Boolean> {
            override fun onChanged(stop: Boolean?) {
                nextFlag.removeObserver(this)
                if (stop == true) result.postValue(true) else runChecks(activity, uri, steps.drop(1), result, done)
            }
        })
        module().doCheck(activity, nextFlag, uri)
    }

    /** Opens the route's default tabs (other than itself) and then the route. */
    private fun open(context: Context, route: BaseRoute, uri: Uri, result: MutableLiveData<Boolean>) {
        route.defaultTabs.filter { it != route.getName() }.forEach { tab ->
            routes.firstOrNull { it.getName() == tab }?.open(context, null)
        }
        route.dispatch(context, uri, null, result)
    }
}
