/*
 * Shows a bottom-sheet dialog listing users fetched from LuckyBallApi, lets the viewer pick some
 * of them and record a voice clip that is then sent to each picked user. The companion's tryToShow
 * does the fetch and only builds the dialog when users come back; failures become an alert or a
 * toast. Every fetched user starts selected; tapping an avatar toggles that user in selectedUsers,
 * which also switches the recorder on or off. A finished recording flows from RecordCallback into
 * sendLuckyBallVoiceToUsers, which sends the voice per user and then reports the send to the
 * server. setupContent must run before anything touches pVoiceRecord.
 */
package com.galleza.soulmatch

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.recordvoice.PLuckyBallVoiceRecord
import com.galleza.soulmatch.track.LuckyBallClick
import com.galleza.soulmatch.track.LuckyBallVoiceSend
import com.galleza.soulmatch.user.verify.UserVerifyActivity
import com.galleza.soulmatch.util.dpToPixels
import com.galleza.soulmatch.util.dpToPixelsInt
import com.galleza.soulmatch.util.loadAvatar
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.soulmatch.view.BottomBaseDialog
import com.cynorex.network.RetrofitManager
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.quavatro.ingkee.mechanism.network.Network
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.app.feature.api.LuckyBallApi
import lib.app.feature.api.LuckyBallResponse
import com.galleza.common.util.CoroutineViewBinder
import lib.app.feature.util.VoiceValidator
import lib.app.ui.recycler.decoration.SpaceItemDecoration
import com.galleza.common.util.Logger2 as Logger
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.UserManager
import com.galleza.common.util.DialogUtil
import com.galleza.common.util.ScreenUtil
import com.cynorex.network.ApiErrorType

/**
 * userList fills the avatar grid and seeds the selection; entranceView is hidden once a send
 * succeeds.
 */
class LuckyBallDialog(
        fragmentActivity: FragmentActivity,
        private val userList: List<UserModel>,
        private val entranceView: View) : BottomBaseDialog(fragmentActivity) {

    companion object {
        /**
         * The dialog is shown and the click is tracked only when the response carries a non-null,
         * non-empty user list; a null or empty list does nothing.
         */
        fun tryToShow(activity: FragmentActivity, entranceView: View) {
            RetrofitManager.json<LuckyBallApi, LuckyBallResponse>(LuckyBallApi::class.java, {
                it.fetchLuckyUsers()
            }, success = { result ->
                result.data()?.users()?.let { users ->
                    if (users.isNotEmpty()) {
                        LuckyBallDialog(activity, users, entranceView).show()

                        // The tracking event carries the ids of all fetched users, not just later
                        // selections, and is sent right after show is called.
                        LuckyBallClick().apply {
                            bind(users.map { user ->
                                user.id
                            })
                        }.send()
                    }
                }
            }, failure = {
                if (it.code() == 5003) {
                    // Failure code 5003 gets a cancelable alert whose right button starts
                    // UserVerifyActivity; any other failure falls through to a toast.
                    val builder = IkAlertDialog.Builder(activity, com.galleza.deep.R.style.IkAlertDialogTheme).apply {
                        cancel(true)
                        content(activity.getString(com.galleza.deep.R.string.lucky_ball_need_auth_notice), Gravity.CENTER)
                        leftBtn(activity.getString(com.galleza.deep.R.string.cancel), true, null)
                        rightBtn(activity.getString(com.galleza.deep.R.string.user_page_authentication), true) { _, _ ->
                            UserVerifyActivity.Builder(activity).start()
                        }
                    }
                    DialogUtil.show(builder.build())
                } else {
                    // The server's message is used unless it is null or blank, in which case a
                    // fixed fallback text is shown.
                    ToastUtil.showShort(it.msg().let { msg ->
                        if (msg.isNullOrBlank()) {
                            "网络异常，请稍后再试"
                        } else {
                            msg
                        }
                    })
                }
            }, errorType = ApiErrorType::class.java)
        }
    }

    /**
     * Users a finished recording goes to; initView copies all of userList in, so nobody has to tap
     * to send to everyone.
     */
    private val selectedUsers = arrayListOf<UserModel>()

    /**
     * Assigned in initVoiceRecord, reached through setupContent; onStop and toggleUserSelection
     * read it, so they rely on setupContent having run.
     */
    private lateinit var pVoiceRecord: PLuckyBallVoiceRecord

    private fun initView() {
        selectedUsers.addAll(userList)

        parent.findViewById<TextView>(R.id.luckyBallClose).setOnClickListener { view ->
            // Ignore rapid repeated clicks; the launched job is bound to the view
            if (ViewClickUtils.isFastDoubleClick(view)) {
                return@setOnClickListener
            }
            // Dismissal runs on the main dispatcher and the job is bound to the clicked view
            // through CoroutineViewBinder.
            val job = GlobalScope.launch(Dispatchers.Main) {
                dismiss()
            }
            CoroutineViewBinder.bind(job, view)
        }
        parent.findViewById<RecyclerView>(R.id.luckyBallUserGroup).let {
            // Five columns, matching LuckyUserItem, which sizes each cell to one fifth of the
            // screen width.
            it.layoutManager = GridLayoutManager(context, 5, GridLayoutManager.VERTICAL, false)
        }

        parent.findViewById<RecyclerView>(R.id.luckyBallUserGroup).addItemDecoration(
                SpaceItemDecoration(1, 8, 0)
        )

        parent.findViewById<RecyclerView>(R.id.luckyBallUserGroup).let {
            // The adapter gets the same list selectedUsers was seeded from, so contains and remove
            // match the very same UserModel entries.
            it.adapter = LuckyUserAdapter(userList)
        }

        initVoiceRecord()
    }

    private fun initVoiceRecord() {
        val userId = UserManager.ins().uid

        // hasRecordPermission is passed as a function reference so the recorder can check or
        // request RECORD_AUDIO itself; RecordCallback routes its events back into this dialog.
        pVoiceRecord = PLuckyBallVoiceRecord(userId, RecordCallback(),
                parent.findViewById<RelativeLayout>(R.id.luckyBallRecordArea),
                parent.findViewById<ImageView>(R.id.luckyBallRecordBtn), ::hasRecordPermission)
    }

    /**
     * Removing the last selected user disables the recorder; adding any user enables it. With
     * three users all selected, tapping two keeps it enabled, tapping the third empties the list
     * and disables it, and tapping one again re-enables it.
     */
    private fun toggleUserSelection(user: UserModel) {
        if (selectedUsers.contains(user)) {
            selectedUsers.remove(user)
            if (selectedUsers.isEmpty()) {
                pVoiceRecord.enabled = false
            }
        } else {
            selectedUsers.add(user)
            pVoiceRecord.enabled = true
        }
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted. When it is not and requestIfNeed is
     * set, a request with code 1 is fired at the host activity, but the method still returns false
     * without waiting for the answer.
     */
    private fun hasRecordPermission(requestIfNeed: Boolean): Boolean {
        val context = requireContext()
        val result = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)

        if (result != PackageManager.PERMISSION_GRANTED) {
            if (requestIfNeed) {
                ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.RECORD_AUDIO), 1)
            }
            return false
        }
        return true
    }

    /**
     * Blank or invalid voice input returns silently; a missing network gets a toast and also stops
     * here before any send.
     */
    fun sendLuckyBallVoiceToUsers(voice: String, duration: Float) {
        Logger.d(formatLog("duration: $duration, voice: $voice"))

        if (voice.isBlank()) {
            return
        }

        if (!VoiceValidator.isValid(voice)) {
            return
        }

        if (!Network.isNetworkAvailable(hostActivity)) {
            ToastUtil.showShort("当前网络不可用，请检查网络设置")
            return
        }

        val loadingDialog = IkLoadingDialog.Builder(hostActivity).build()

        selectedUsers.forEach {
            // Users with no strategy from ImCenter are skipped. The duration is truncated, so 3.8
            // seconds is passed as 3.
            ImCenter.getStrategy(it.id)?.run {
                sendVoice(voice, duration.toInt())
            }
        }

        // Only a success handler is given. On success the entrance view is hidden, both dialogs
        // are dismissed, a toast is shown and the tracking event is sent.
        reqViewModelScope(LuckyBallApi::class.java, {
            it.sendLuckyBall()
        }, success = {
            entranceView.visibility = View.GONE
            loadingDialog.dismiss()
            dismiss()

            ToastUtil.showShort("已成功抛出缘分绣球")

            LuckyBallVoiceSend().apply {
                // selectedUsers is read when the success callback runs, not when the send started.
                bind(selectedUsers.map { user -> user.id })
            }.send()
        })
    }

    override fun setupContent(parent: FrameLayout) {
        // Inflation must come before initView, which looks up every view through parent.
        View.inflate(context, com.galleza.deep.R.layout.dialog_lucky_ball, parent)
        initView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The animated bottom-sheet style is set right after super.onCreate.
        setStyle(STYLE_NORMAL, com.galleza.deep.R.style.IkBottomSheetAnimateDialog)
    }

    override fun onStop() {
        super.onStop()
        // While no call rings or runs and the one-to-one video activity is not running, the recorder
        // is stopped and released; in every other case the recording is only cancelled.
        if (LinkAlertManager.isIdle() && !VideoLinkOne2OneActivity.isExisting()) {
            pVoiceRecord.stopAndRelease()
        } else {
            Logger.d("PVoiceRecord.Cancel")
            pVoiceRecord.cancelRecord()
        }
    }

    /**
     * Bridges recorder events to the dialog; only onRecordFinish leads to sending, start and
     * cancel are logged.
     */
    inner class RecordCallback : PLuckyBallVoiceRecord.RecordStateListener {
        override fun onRecordStart() {
            Logger.d(formatLog("onStartRecord()"))
        }

        override fun onRecordCancel() {
            Logger.d(formatLog("onCancelRecord()"))
            // A cancelled recording keeps the dialog open while no call rings or runs; otherwise
            // cancelling closes it.
            if (LinkAlertManager.isIdle()) {
                // Do nothing
            } else {
                dismiss()
            }
        }

        override fun onRecordFinish(path: String, duration: Float) {
            Logger.d(formatLog("onFinishRecord(): $duration, $path"))
            // The recorded file path is passed as the voice string that sendLuckyBallVoiceToUsers
            // validates.
            sendLuckyBallVoiceToUsers(path, duration)
        }


    }

    /**
     * Together with the overrides below: anchored to the bottom, transparent bar, and neither the
     * back key nor an outside tap closes the dialog, so the close button, a successful send or a
     * cancel during a call does.
     */
    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    override fun isTransparentBar(): Boolean {
        return true;
    }

    override fun isBackCancelable(): Boolean {
        return false;
    }

    override fun createShowAnimation(): Animation? {
        // Both animations are loaded against hostActivity rather than the dialog's context.
        return AnimationUtils.loadAnimation(hostActivity, com.galleza.deep.R.anim.lucky_ball_open_anim)
    }

    override fun createHideAnimation(): Animation? {
        return AnimationUtils.loadAnimation(hostActivity, com.galleza.deep.R.anim.lucky_ball_close_anim)
    }

    override fun isTouchOutsideDismissible(): Boolean {
        return false
    }

    inner class LuckyUserAdapter(private val userList: List<UserModel>) : RecyclerView.Adapter<LuckyUserItem>() {
        override fun onBindViewHolder(holder: LuckyUserItem, position: Int) {
            // Positions at or past the list size are left unbound instead of throwing.
            if (position < userList.size) {
                holder.bindData(userList[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LuckyUserItem {
            // Inflated with attachToRoot false so the RecyclerView can attach the item itself.
            val view = LayoutInflater.from(parent.context).inflate(com.galleza.deep.R.layout.item_lucky_ball, parent, false)
            return LuckyUserItem(view)
        }

        override fun getItemCount(): Int {
            return userList.size
        }
    }

    inner class LuckyUserItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: SafetySimpleDraweeView = itemView.findViewById<SafetySimpleDraweeView>(R.id.luckAvatar)
        private val selector: ImageView = itemView.findViewById(R.id.luckSelector)

        init {
            // Integer division gives a square cell; on a 1080 px screen at density 3, 50dp is 150
            // px, so (1080 - 150) / 5 = 186 px wide and high.
            val width = (ScreenUtil.getScreenWidth(context) - 50.dpToPixelsInt()) / 5
            itemView.layoutParams.width = width
            itemView.layoutParams.height = width
            itemView.requestLayout()
        }

        fun bindData(user: UserModel) {
            avatar.loadAvatar(user.portrait, 1, radius = 5F.dpToPixels())

            // The listener is replaced on every bind, so it always captures the user currently
            // shown in this holder.
            itemView.setOnClickListener { view ->
                if (ViewClickUtils.isFastDoubleClick(view)) {
                    return@setOnClickListener
                }
                val job = GlobalScope.launch(Dispatchers.Main) {
                    // Visibility is decided before toggling: a user who is selected now gets the
                    // selector hidden and is then removed, and an unselected user gets it shown
                    // and is then added.
                    if (selectedUsers.contains(user)) {
                        selector.visibility = View.INVISIBLE
                    } else {
                        selector.visibility = View.VISIBLE
                    }
                    toggleUserSelection(user)
                }
                CoroutineViewBinder.bind(job, view)
            }
        }
    }
}
