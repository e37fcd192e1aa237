/*
 * Shows a privacy consent dialog that can't be canceled, with two tappable titles in its body
 * text, and forwards link taps and button presses to an optional listener. The constructor appends
 * five text pieces in a fixed order to one SpannableStringBuilder. It then places clickable and
 * color spans at offsets computed only from the pieces' lengths. Button presses go through
 * onClick, which dismisses the dialog before notifying the listener. The listener is read at tap
 * time, so it may be assigned after construction.
 */
package com.galleza.soulmatch.privacy

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.galleza.deep.R
import com.quavatro.ingkee.base.ui.dialog.CommonDialog

import com.galleza.common.util.DialogUtil as DialogUtils

class PrivacyDialog(context: Context) : CommonDialog(context) {

    interface ChildViewClickListener {
        fun onServiceAgreementClick()
        fun onPrivacyPolicyClick()
        fun onCancelClick()
        fun onConfirmClick()
    }

    /**
     * When null, link taps do nothing and the buttons only dismiss the dialog.
     */
    var onDialogChildViewClickListener: ChildViewClickListener? = null

    private val content = SpannableStringBuilder()

    init {
        setContentView(R.layout.privacy_dialog)

        // The owner activity is set only when the context is itself an Activity; any other context
        // skips this.
        if (context is Activity) {
            setOwnerActivity(context)
        }
        val appName = getContext().resources.getString(R.string.app_name)
        val firText = "感谢您使用$appName，我们非常重视隐私和个人信息保护。在您使用的过程中，我们可能会对您部分个人信息进行收集、使用和共享。\n" +
            "\n" +
            "1.我们可能会申请系统设备权限收集设备信息、日志信息，用于信息推送和安全风控，并申请存储权限，用于下载及缓存相关文件。\n" +
            "2.我们可能会申请位置权限，用于帮助你在发布的信息中展示位置或丰富信息推荐维度。\n" +
            "3.摄像头、麦克风、相册、存储空间、GPS等敏感权限均不会默认或强制开启收集信息。\n" +
            "4.未经您同意，我们不会出售或出租您的任何信息。\n" +
            "5.您可以访问、更正、删除个人信息，我们也提供账户注销、投诉方式。\n" +
            "6.如您在其他应用中打开${appName}，LinkPage SDK需要读取您的设备信息、网络信息，用于实现打开应用并完成目标页面定位。\n" +
            "更多详细信息，欢迎您点击查看"
        val secText = "《${appName}服务协议》"
        val thirText = "《隐私政策》"
        val footText = "，如您同意，请点击“同意”并接受我们的服务，感谢您的信任"
        // The order of these appends must match the span offsets below, which rely only on the
        // lengths of firText and secText plus one character for "和".
        content.append(firText)
        content.append(secText)
        content.append("和")
        content.append(thirText)
        content.append(footText)
        // The service agreement span covers firText.length up to firText.length + secText.length,
        // exclusive; if firText were 100 characters and secText 8, it would cover 100 to 108.
        content.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onDialogChildViewClickListener?.onServiceAgreementClick()
                }
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan at the same range.
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            },
            firText.length, firText.length + secText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.soul_match_main)),
            firText.length, firText.length + secText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The +1 skips the single "和" between the titles; continuing the example, "和" sits at 108
        // and the privacy span covers thirText's 6 characters from 109 to 115, exclusive.
        content.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    onDialogChildViewClickListener?.onPrivacyPolicyClick()
                }
                override fun updateDrawState(ds: TextPaint) {
                    ds.isUnderlineText = false
                }
            },
            firText.length + secText.length + 1, firText.length + secText.length + 1 + thirText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        content.setSpan(
            ForegroundColorSpan(context.resources.getColor(R.color.soul_match_main)),
            firText.length + secText.length + 1, firText.length + secText.length + 1 + thirText.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.txt_content)?.apply {
            text = content
            // Without LinkMovementMethod, taps on the ClickableSpans never reach their onClick.
            movementMethod = LinkMovementMethod.getInstance()
        }
        // The dialog itself handles both buttons through its onClick override, matching by view
        // id.
        findViewById<TextView>(R.id.btn_confirm)?.setOnClickListener(this)
        findViewById<TextView>(R.id.btn_cancel)?.setOnClickListener(this)

        // Together with BackKeyBlocker, outside taps and the back key don't close the dialog,
        // which leaves its two buttons to do so.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setOnKeyListener(BackKeyBlocker)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_confirm -> {
                // Dismissal is requested before the callback runs, in both branches; clicks on any
                // other view id do nothing.
                DialogUtils.dismiss(this)
                onDialogChildViewClickListener?.onConfirmClick()
            }
            R.id.btn_cancel -> {
                DialogUtils.dismiss(this)
                onDialogChildViewClickListener?.onCancelClick()
            }
        }
    }

}
