/*
 * Runs a bottom dialog where the user enters a total of gold, a count of shares and a short
 * message, then sends them as a red package to group groupId. setupContent inflates the form,
 * wires its listeners through initWidget, and requests the group's send limits, which overwrite
 * the defaults held in four fields. Each edit to the gold or count field runs revalidate, which
 * recolors the fields, fades a tip in or out, and enables or disables Send. triggerSend reads the
 * fields and posts them through ChatGroupApi; when a message comes back, it hands that message to
 * createSuccessCallback and dismisses. The tip flags are changed only in showTip, hideTip and
 * HideTipListener's end callback.
 */
package com.galleza.soulmatch.family.red_package

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.Typeface
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.galleza.soulmatch.R
import com.galleza.soulmatch.bean.GroupChatBean
import com.galleza.soulmatch.bean.GroupChatContent
import com.galleza.soulmatch.bean.GroupChatRedPackContent
import com.galleza.soulmatch.buildMessage
import com.galleza.soulmatch.family.http.RedPackageSendParam
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.reqViewModel
import com.galleza.soulmatch.view.BottomBaseDialog
import com.galleza.soulmatch.view.MessageChargeDialog
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

import com.galleza.common.util.CoroutineViewBinder
import lib.app.common.arch.livedata.ext.ObserverBinder
import app.chatgroup.api.ChatGroupApi
import com.cynorex.network.ApiErrorType
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.GlobalContext
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.Logger2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.max

class RedPackageCreateDialog(
    fragmentActivity: FragmentActivity,
    private val groupId: Int,
    private val name: String,
    private val createSuccessCallback: (m: GroupChatBean) -> Unit
) : BottomBaseDialog(fragmentActivity) {
    /**
     * These are the limits revalidate checks against. The defaults hold until the config request
     * returns data, and they stay if it returns none.
     */
    private var maxGold = 500
    private var maxNum = 100

    /**
     * These are the per-share bounds. A total passes only between count × leastSingleGold and
     * count × mostSingleGold; at the defaults, 10 shares allow 10 to 2000 gold, though maxGold
     * still caps the total at 500.
     */
    private var leastSingleGold = 1
    private var mostSingleGold = 200

    /**
     * tipVisible is the state the tip is heading to. The two animating flags keep a second call in
     * the same direction from restarting a fade that is already running.
     */
    internal var tipVisible = false
    private var tipAnimatingIn = false
    internal var tipAnimatingOut = false

    override fun setupContent(parent: FrameLayout) {
        // Inflates into parent, then moves the title guideline down by the status bar height, so
        // the title sits below the transparent status bar.
        View.inflate(context, com.galleza.deep.R.layout.dialog_red_package_create, parent)
        (parent.findViewById(R.id.titleGuideline) as Guideline).setGuidelineBegin(
            StatusBarUtil.getStatusBarHeight(
                context
            )
        )
        // Widgets are wired before the config request, so the form works with the default limits
        // in the meantime.
        initWidget()
        // Text already typed is not rechecked when the limits arrive, so new limits apply from the
        // next edit.
        reqViewModel(this, ChatGroupApi::class.java, {
            getSendRedPackConfig(groupId)
        }, {
            val data = it.getData()
            // Null data keeps the current limits.
            if (data != null) {
                maxGold = data.maxGolds
                maxNum = data.maxNum
                leastSingleGold = data.leastSingleGolds
                mostSingleGold = data.maxSingleGolds
            }
        }, {
            Logger2.error(buildMessage("get send redPackage config fail"))
        }, null, null, {
            Logger2.error(buildMessage("get send redPackage config fail"))
        }, null, ApiErrorType::class.java)
    }

    override fun configureWindow(dialog: Dialog) = Unit

    override fun isTransparentBar(): Boolean = true

    override fun isLightStatusBar(): Boolean = false

    override fun isTouchOutsideDismissible(): Boolean = false

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initWidget() {
        parent.run {
            // Taps for which isFastClick returns true are ignored. Otherwise, dismissal runs in a
            // main-dispatcher coroutine that is handed to CoroutineViewBinder.bind together with
            // the view.
            findViewById<ImageView>(R.id.back).setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                CoroutineViewBinder.bind(
                    GlobalScope.launch(Dispatchers.Main) {
                        dismissIfCancelable()
                    },
                    it
                )
            }
            // Touching the form's scroll area leads to hideKeyboard without stopping the scroll.
            findViewById<ScrollView>(R.id.redPackageCreateScrollView)
                .setOnTouchListener(HideKeyboardTouchListener(this, this@RedPackageCreateDialog))

            // Feeds user model updates to AvatarObserver, with this dialog passed as the owner.
            ObserverBinder.observe(
                UserModelRepositoryGlue.Companion.userModelLiveData(),
                this@RedPackageCreateDialog,
                AvatarObserver(this)
            )
            // The title reads the opening text, then name in bold, then the closing bracket.
            // SPAN_EXCLUSIVE_EXCLUSIVE stops the bold from spreading to the bracket appended after
            // it.
            SpannableStringBuilder().run {
                append("发给「")
                append(name, StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                append("」")
                findViewById<TextView>(R.id.redPackageCreateSendTitle).text = this
            }

            // Both numeric fields run revalidate on every change. Only the message field has a
            // length limit.
            findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum).addTextChangedListener(
                GoldNumWatcher(this, this@RedPackageCreateDialog)
            )
            findViewById<AppCompatEditText>(R.id.redPackageCreateNumNum).addTextChangedListener(
                NumWatcher(this, this@RedPackageCreateDialog)
            )

            findViewById<AppCompatEditText>(R.id.redPackageCreateContent).addTextChangedListener(
                ContentLengthWatcher(this)
            )

            // Send uses the same fast-click guard and main-dispatcher launch as the back button.
            findViewById<TextView>(R.id.redPackageCreateSend).setOnClickListener {
                if (ViewClickUtils.isFastClick(it)) return@setOnClickListener
                CoroutineViewBinder.bind(
                    GlobalScope.launch(Dispatchers.Main) {
                        triggerSend()
                    },
                    it
                )
            }

            // The bottom spacer takes the screen height left after 575dp and the status bar, with
            // 15dp as its floor. At density 3, a 1920px screen with a 72px bar gives 1920 − 1725 −
            // 72 = 123px; a 1600px screen would come out negative, so it gets 45px.
            findViewById<Space>(R.id.redPackageBottomTipSpace).run {
                val min = 575.dpToPixelsInt()
                val screenHeight = ScreenUtil.getScreenHeight(this@RedPackageCreateDialog.parent.context)
                val statusBarHeight = StatusBarUtil.getStatusBarHeight(this@RedPackageCreateDialog.parent.context)
                val standardHeight = screenHeight - min - statusBarHeight
                val finalHeight = max(standardHeight, 15.dpToPixelsInt())
                layoutParams.height = finalHeight
            }

            findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum).requestFocus()
        }
    }

    /**
     * Reads the form and posts one send request without running the limit checks again.
     */
    private fun triggerSend() {
        // A field that is empty, not all digits, or beyond Int range throws here and leaves -1,
        // and that -1 is sent as is.
        var gold = -1
        try {
            parent.run {
                val goldNumView = findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum)
                gold = goldNumView.text.toString().toInt()
            }
        } catch (e: NumberFormatException) {
        }
        var num = -1
        try {
            parent.run {
                val redPackageCreateNumNum =
                    findViewById<AppCompatEditText>(R.id.redPackageCreateNumNum)
                num = redPackageCreateNumNum.text.toString().toInt()
            }
        } catch (e: NumberFormatException) {
        }
        var content: String
        parent.run {
            val contentView = findViewById<AppCompatEditText>(R.id.redPackageCreateContent)
            content = contentView.text.toString()
            // A blank or whitespace-only message is replaced by the hint string, so it is sent as
            // the hint text.
            if (content.isBlank()) {
                content = GlobalContext.getString(com.galleza.deep.R.string.family_red_package_content_hint)
            }
        }

        reqViewModel(this, ChatGroupApi::class.java, {
            sendRedPack(
                RedPackageSendParam(
                    groupId,
                    GroupChatContent(
                        redPackContent = GroupChatRedPackContent(
                            content = content,
                            golds = gold,
                            num = num
                        )
                    )
                )
            )
        }, {
            val data = it.getData()
            // The callback fires and the dialog closes only when both data and its msg are
            // present. Otherwise the dialog stays open and shows nothing.
            if (data != null) {
                val msg = data.msg
                if (msg != null) {
                    Logger2.info(buildMessage("red package create success"))
                    createSuccessCallback.invoke(msg)
                    dismiss()
                }
            }
        }, {
            // Code 5005 opens MessageChargeDialog with the server message. Any other code shows a
            // toast with the message, or with the fixed fallback text when the message is null or
            // blank.
            if (it.getCode() != 5005) {
                ToastUtil.showToast(it.getMessage()?.takeIf { msg -> msg.isNotBlank() } ?: "发送红包失败")
            } else {
                MessageChargeDialog(requireActivity(), it.getMessage() ?: "").show()
            }
        })
    }

    /**
     * The text is always replaced, so a visible tip changes its message in place. The fade-in
     * starts only when the tip is not shown and not already fading in.
     */
    private fun showTip(tip: String) {
        parent.findViewById<TextView>(R.id.redPackageCreateTip).apply {
            text = tip
            if (!tipVisible && !tipAnimatingIn) {
                tipVisible = true
                tipAnimatingIn = true
                // Clearing this flag lets a later hideTip start a fade-out even if an earlier
                // fade-out has not ended.
                tipAnimatingOut = false
                visibility = View.VISIBLE
                AlphaAnimation(0f, 1f).run {
                    duration = 300
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) = Unit

                        override fun onAnimationEnd(animation: Animation?) {
                            tipAnimatingIn = false
                        }

                        override fun onAnimationRepeat(animation: Animation?) = Unit
                    })
                    startAnimation(this)
                }
            }
        }
    }

    /**
     * Fades out only a tip that is shown and not already fading out. HideTipListener makes the
     * view INVISIBLE once the fade ends, not this method.
     */
    private fun hideTip() {
        parent.findViewById<TextView>(R.id.redPackageCreateTip).apply {
            if (tipVisible && !tipAnimatingOut) {
                tipVisible = false
                tipAnimatingOut = true
                // Clearing this flag lets a showTip call during the fade-out start a new fade-in.
                tipAnimatingIn = false
                AlphaAnimation(1f, 0f).run {
                    duration = 300
                    setAnimationListener(HideTipListener(this@apply, this@RedPackageCreateDialog))
                    startAnimation(this)
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: count over max, total over max,
     * total below count × minimum each, total above count × maximum each. The first failure
     * returns, so only one tip shows at a time.
     */
    private fun revalidate(isNumberEdit: Boolean) {
        val parent = parent
        val goldNumView = parent.findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum)
        val redPackageCreateGoldUnit =
            parent.findViewById<TextView>(R.id.redPackageCreateGoldUnit)
        val redPackageCreateNumUnit = parent.findViewById<TextView>(R.id.redPackageCreateNumUnit)
        val numView = parent.findViewById<AppCompatEditText>(R.id.redPackageCreateNumNum)

        // Empty or unparsable text leaves -1, which passes both max checks and skips both
        // per-share checks.
        var goldNum = -1
        try {
            goldNum = goldNumView.text.toString().toInt()
        } catch (e: NumberFormatException) {
        }

        var num = -1
        try {
            num = numView.text.toString().toInt()
        } catch (e: NumberFormatException) {
        }

        // Each field within its own max goes back to the normal color first. A field over its max
        // is not reset here, so it keeps its color until a later call finds it in range.
        if (num <= maxNum) {
            resetTextColors(numView, redPackageCreateNumUnit)
        }

        if (goldNum <= maxGold) {
            resetTextColors(goldNumView, redPackageCreateGoldUnit)
        }

        if (num > maxNum) {
            showTip(GlobalContext.getString(com.galleza.deep.R.string.family_red_package_tips_num, maxNum))
            markErrorColors(numView, redPackageCreateNumUnit)
            return
        }
        if (goldNum > maxGold) {
            showTip(GlobalContext.getString(com.galleza.deep.R.string.family_red_package_tips_total, maxGold))
            markErrorColors(goldNumView, redPackageCreateGoldUnit)
            return
        }

        // At the default limits, gold 50 with count 100 needs at least 100 × 1, so this tip shows
        // and both fields turn red.
        if (goldNum != -1 && num != -1 && goldNum < num * leastSingleGold) {
            showTip(GlobalContext.getString(com.galleza.deep.R.string.family_red_package_tips_single_less, leastSingleGold))
            markErrorColors(goldNumView, redPackageCreateGoldUnit, redPackageCreateNumUnit, numView)
            return
        }

        // At the default limits, gold 300 with count 1 exceeds 1 × 200, so this tip shows.
        if (goldNum != -1 && num != -1 && goldNum > num * mostSingleGold) {
            showTip(GlobalContext.getString(com.galleza.deep.R.string.family_red_package_tips_single_most, mostSingleGold))
            markErrorColors(goldNumView, redPackageCreateGoldUnit, redPackageCreateNumUnit, numView)
            return
        }
        // This point is reached only when every check passes. Even then, Send is enabled only when
        // both fields hold parsed numbers.
        hideTip()
        parent.findViewById<TextView>(R.id.redPackageCreateSend).isEnabled =
            goldNum != -1 && num != -1
    }

    private fun resetTextColors(vararg views: TextView) {
        views.forEach {
            it.setTextColor(GlobalContext.getResources().getColor(com.galleza.deep.R.color.soul_match_fort_color_333))
        }
    }

    /**
     * Each failing check in revalidate comes through here, so every failure both paints the given
     * views in the error color and disables Send.
     */
    private fun markErrorColors(vararg views: TextView) {
        views.forEach {
            it.setTextColor(Color.parseColor("#EE5345"))
        }
        requireView().findViewById<TextView>(R.id.redPackageCreateSend).isEnabled = false
    }

    /**
     * 头像加载观察者
     */
    class AvatarObserver(private val parent: FrameLayout) : Observer<UserModelWrapper> {
        /**
         * A null wrapper or a null user leaves the current avatar image unchanged.
         */
        override fun onChanged(userModelWrapper: UserModelWrapper?) {
            userModelWrapper?.user?.let {
                parent.findViewById<SafetySimpleDraweeView>(R.id.redPackageCreateAvatar)
                    .setImageURI(it.portrait)
            }
        }
    }

    /**
     * 金币数量输入框的监听器
     */
    class GoldNumWatcher(
        private val parent: FrameLayout,
        private val dialog: RedPackageCreateDialog
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable) {
            parent.findViewById<AppCompatEditText>(R.id.redPackageCreateGoldNum).apply {
                // The field is bold only while it holds non-blank text.
                paint.isFakeBoldText = s.isNotBlank()
            }
            dialog.revalidate(false)
            // The total label shows the parsed value or 0: "0120" shows 120, while an empty field
            // or a number beyond Int range shows 0.
            parent.findViewById<TextView>(R.id.redPackageCreateTotalGold).run {
                var gold = 0
                kotlin.runCatching { gold = s.toString().toInt() }
                text = gold.toString()
            }
        }
    }

    /**
     * 红包个数输入框的监听器
     */
    class NumWatcher(
        private val parent: FrameLayout,
        private val dialog: RedPackageCreateDialog
    ) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // true marks this call as coming from a count edit.
            dialog.revalidate(true)
            parent.findViewById<AppCompatEditText>(R.id.redPackageCreateNumNum).apply {
                paint.isFakeBoldText = s.isNotBlank()
            }
        }
    }

    /**
     * 红包评语输入框的监听器
     */
    class ContentLengthWatcher(private val parent: FrameLayout) : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable) {
            // The length counts UTF-16 code units, so a character outside the basic plane counts
            // as two.
            val textLength = s.length
            // The watcher detaches before deleting, so the deletion does not call it again, then
            // it reattaches. Pasting 20 characters keeps the first 16 and shows the toast.
            if (textLength > 16) {
                parent.findViewById<AppCompatEditText>(R.id.redPackageCreateContent)
                    .removeTextChangedListener(this)
                ToastUtil.showToast("最多输入16个字符")
                s.delete(16, textLength)
                parent.findViewById<AppCompatEditText>(R.id.redPackageCreateContent)
                    .addTextChangedListener(this)
            }
        }
    }

}
