package com.galleza.soulmatch

import android.app.Dialog
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.ZmxyDeepLink
import com.alipay.sdk.app.PayTask
import com.galleza.deep.R
import com.galleza.soulmatch.bean.PaymentBean
import com.galleza.soulmatch.user.charge.UserChargeActivity
import com.galleza.soulmatch.user.charge.UserChargeModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChargeTest {
    /**
     * JUnit builds a new instance for each test, so each test gets its own server, and AppDriver's
     * init resets the app singletons an earlier test left behind.
     */
    private val driver = AppDriver()

    @After
    fun close() = driver.close()

    /** A new male user signed in, with [gold] coins on the stand-in; the home screen in front. */
    private fun signIn(phone: String, gold: Int = 0): Int {
        val uid = driver.startSignedIn(phone)
        // Set after sign-in, once the uid is known. The balance the sheet shows later comes from
        // this map, as the 120 check in the first test shows.
        driver.server.charge.state.gold[uid] = gold
        return uid
    }

    /** Opens the charge link and waits for the sheet with its packages and balance. */
    private fun openSheet(): Dialog {
        driver.openLink("deep://app?pname=charge")
        var sheet: Dialog? = null
        // The sheet can be up before its packages and balance arrive, since requests answer on
        // other threads. Each round therefore lets 50 ms of main-thread time pass and takes the
        // newest dialog whose list has rows and whose balance has text.
        driver.waitFor {
            driver.idle(50)
            sheet = driver.dialogs.lastOrNull { dialog ->
                (dialog.findViewById<RecyclerView>(R.id.charge_list)?.childCount ?: 0) > 0 &&
                    dialog.findViewById<TextView>(R.id.gold_count).text.isNotEmpty()
            }
            sheet != null
        }
        // Not null here: waitFor returns only once the condition held, and otherwise it throws
        // after 10 s.
        return sheet!!
    }

    /**
     * Registers a package with that name in Robolectric's package manager, so the app sees Alipay
     * as installed without any real app.
     */
    private fun installAlipay() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        .installPackage(PackageInfo().apply { packageName = "com.eg.android.AlipayGphone" })

    private fun payWithAlipay(sheet: Dialog) {
        sheet.findViewById<View>(R.id.charge_type_alipay).performClick()
        // Lets the work that the manner's tap queued run before Pay is tapped.
        driver.idle()
        sheet.findViewById<View>(R.id.charge).performClick()
    }

    /**
     * Matches a substring of any message ShadowLog has captured during this test.
     */
    private fun logged(text: String) = ShadowLog.getLogs().any { text in it.msg }

    @Test
    fun chargeLinkShowsPackagesAndBalanceAndWantsAPayClient() {
        signIn("13800000021", gold = 120)
        val sheet = openSheet()
        assertTrue(driver.current is UserChargeActivity)
        assertEquals("120", sheet.findViewById<TextView>(R.id.gold_count).text.toString())
        val list = sheet.findViewById<RecyclerView>(R.id.charge_list)
        assertEquals(driver.server.charge.state.packages.size, list.adapter!!.itemCount)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        // Only the first package is selected when the sheet opens, so exactly one row reads "¥ 6".
        val selected = (0 until list.childCount).map { list.getChildAt(it) }.filter { it.isSelected }
        assertEquals(listOf("¥ 6"), selected.map { it.findViewById<TextView>(R.id.value_count).text.toString() })
        assertTrue(driver.screen(), "¥ 6" in driver.screen())

        // WeChat is the default manner, and no WeChat app is on the phone.
        sheet.findViewById<View>(R.id.charge).performClick()
        driver.idle()
        assertEquals("你当前还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        assertTrue(driver.server.charge.state.orders.isEmpty())
        assertEquals("120", sheet.findViewById<TextView>(R.id.gold_count).text.toString())
    }

    @Test
    fun alipayOrderEndsUnpaidAndNothingIsReported() {
        val uid = signIn("13800000022")
        installAlipay()
        payWithAlipay(openSheet())
        driver.waitFor { ShadowToast.showedToast("支付服务不可用") }
        val order = driver.server.charge.state.orders.values.single()
        // The order is for the default package, whose value is 600. In the paid test that package
        // brings 60 coins.
        assertEquals(listOf(uid, 600, "alipay", false), listOf(order.uid, order.product.value, order.manner, order.paid))
        // status=2 is logged for this unpaid end; the paid test expects status=1.
        assertTrue(logged("CHARGE_RESULT product=${order.product.id} channel=alipay status=2"))
        assertFalse(logged("onPurchase()"))
        assertTrue(driver.server.charge.state.reports.isEmpty())
    }

    /** Alipay's SDK answering "paid": set by the test alone. */
    @Implements(PayTask::class)
    class PaidPayTask {
        /**
         * With the Config below, Robolectric runs this in place of PayTask.pay. The package has to
         * be instrumented for the shadow to apply. The returned result echoes the order info back.
         */
        @Implementation
        fun pay(orderInfo: String, showLoading: Boolean): String = "resultStatus={9000};result={$orderInfo};memo={}"
    }

    @Test
    @Config(shadows = [PaidPayTask::class], instrumentedPackages = ["com.alipay.sdk.app"])
    fun paidOrderIsReportedAndItsCoinsReachTheWalletOnceTheServiceConfirms() {
        val uid = signIn("13800000023")
        installAlipay()
        payWithAlipay(openSheet())
        driver.waitFor { logged("CHARGE_RESULT") }
        val order = driver.server.charge.state.orders.values.single()
        assertTrue(logged("onPurchase():$uid, 600, ${order.id}, ${order.product.id}"))
        assertTrue(logged("CHARGE_RESULT product=${order.product.id} channel=alipay status=1"))
        // The pay result is encrypted with a key the tree lacks: the report is tried and fails before it leaves.
        driver.waitFor { logged("request PaymentService failed") }
        assertTrue(driver.server.charge.state.reports.isEmpty())

        driver.server.charge.markPaid(order.id)
        driver.current!!.finish()
        driver.waitFor { driver.current is HomeActivity }
        assertEquals("60", openSheet().findViewById<TextView>(R.id.gold_count).text.toString())
    }

    @Test
    fun subscriptionAndSignLinksHandTheirParametersOn() {
        val uid = signIn("13800000024")
        installAlipay()
        val home = driver.current as HomeActivity
        // The model is scoped to the home activity, so no charge screen has to be open.
        val model = androidx.lifecycle.ViewModelProvider(home).get(UserChargeModel::class.java)
        var status: Int? = null
        // The listener only records the status code; the link opened below is what sets it.
        assertTrue(model.subscribeWithAlipay(home, PaymentBean(id = 1, gold = 60, value = 600)) { code, _, _ -> status = code })
        // The model has registered its listener once it has the stand-in's subscription and opens Alipay's page.
        driver.waitFor { logged("支付宝订阅:alipays://") }
        val sub = driver.server.charge.state.subscriptions.values.single()
        assertEquals(uid, sub.uid)

        // code=10000 must reach the model as status 1 and log the purchase with the subscription's
        // signId.
        driver.openLink("deep://app?pname=alipaysub&code=10000&msg=ok")
        driver.waitFor { status != null }
        assertEquals(1, status)
        assertTrue(logged("onPurchase():$uid, 600, ${sub.signId}, 1"))

        var signed: Map<String, String>? = null
        // The callback receives the link's query parameters as strings, which is why the value
        // passed=true arrives as "true".
        ZmxyDeepLink.setCallback { signed = it }
        driver.openLink("deep://app?pname=zmxy&biz_no=42&passed=true")
        driver.waitFor { signed != null }
        assertEquals(mapOf("biz_no" to "42", "passed" to "true"), signed)
    }
}
