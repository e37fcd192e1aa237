/*
 * Collects the profile details a user must complete before entering the app, then saves them and
 * routes on. The form depends on gender: 0 needs a photo, nickname, birth date, emotion, height,
 * job and signature, while 1 needs only a nickname and birth date. Gender comes from the cached
 * user record, or from an observed repository refresh when the cache has no 0 or 1. Picker dialogs
 * and text watchers write into the form's views and call updateNextButton, which decides whether
 * the next button is enabled. submitInfo validates the form, sends it, stores the returned user
 * model locally and then opens the launch URI.
 */
package com.galleza.soulmatch

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.galleza.common.util.GlobalContext as AppEnv
import com.galleza.common.util.AgeUtil
import app.front.core.invite.InviteCodeManager
import app.front.core.repo.live.ext.observeWith
import shared.app.core.api.UserInfoService as UserInfoViewModel
import com.galleza.common.util.ToastUtils
import app.infra.base.indicator.anim.loading.LoadingManager
import app.infra.base.kit.helper.DateUtils
import com.galleza.common.util.UserManager
import com.galleza.common.util.Logger2
import app.infra.base.media.selector.PhotoSelector
import app.infra.device.android.album.StoragePaths
import com.cynorex.network.ApiResult
import com.galleza.common.ui.dialog.IkAlertDialog
import com.galleza.common.ui.dialog.IkBottomSheetDialog
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.bean.UserDataBean
import com.galleza.soulmatch.http.ApiUserDefaultAdultBirthBean
import com.galleza.soulmatch.http.ApiUserUpdateInfoParam
import com.galleza.soulmatch.link.LinkAlertManager
import com.galleza.soulmatch.link.VideoLinkOne2OneActivity
import com.galleza.soulmatch.networkretrofit.UploadType
import com.galleza.soulmatch.objectbox.impl.ObjectboxStrategy
import com.galleza.soulmatch.repository.entity.UserModelEntity
import com.galleza.soulmatch.repository.user.UserModelWrapper
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.repository.utils.toEntity
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.reqViewModel
import com.galleza.soulmatch.view.BirthSelectDialog
import com.galleza.soulmatch.view.SelectDialog
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.quavatro.ingkee.common.widget.datepicker.date.DatePicker
import com.quavatro.ingkee.common.plugin.model.UserModel as BaseUserInfoModel
import com.quavatro.ingkee.mechanism.config.InkeConfig
import com.quavatro.ingkee.photoselector.album.PhotoInfo
import com.microquation.linkedme.android.LinkedME
import com.galleza.common.util.KeyboardUtils as KeyBoardUtils
import kotlinx.android.synthetic.main.activity_complete_info.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.Calendar

class CompleteInfoActivity : BaseActivity() {
    /**
     * Lets code outside the class, such as listener objects that are given the activity, reach the
     * private showJobDialog and submitInfo methods.
     */
    companion object {
        fun triggerJobDialog(activity: CompleteInfoActivity) = activity.showJobDialog()
        fun triggerSubmit(activity: CompleteInfoActivity) = activity.submitInfo()
    }
    var isSaving = false
    /**
     * Checked by updateNextButton only for the non-1 form. It becomes true as soon as a local
     * photo is chosen, before its upload finishes, and applyGender always sets it for gender 1.
     */
    var photoReady = false
    private var birthDialog: BirthSelectDialog? = null
    var emotionDialog: SelectDialog<String>? = null
    var heightDialog: SelectDialog<String>? = null
    var jobDialog: SelectDialog<String>? = null
    /**
     * The server's default adult birth date, used as the picker's starting value; it stays empty
     * if requestAdultBirth fails or returns no date.
     */
    private var birthDate: String = ""
    /**
     * Remote avatar address. For gender 0, buildParamWithPhoto refuses to submit while it is
     * blank; for gender 1 it is sent as portrait only when non-blank.
     */
    var avatarUrl: String = ""

    // 0 shows the female form, 1 the male form, 3 until the gender is known
    var gender = 3

    val heightOptions = arrayListOf<String>()

    val jobOptions = arrayListOf<String>()

    val emotionOptions = arrayListOf<String>()

    /**
     * The uri is stored as the intent data, and routeIntent later reads it as the place to go
     * after a successful save.
     */
    class CompleteInfoLauncher(val context: Context, val uri: Uri?) {

        fun launch() {
            val intent = Intent(context, CompleteInfoActivity::class.java)
            intent.data = uri
            context.startActivity(intent)
        }

    }

    /**
     * The new intent is not passed to setIntent, so intent.data still holds the first launch's URI
     * and routeIntent keeps using it; the user only gets a toast.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        ToastUtils.show("请确认资料已经填写完毕")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard closed when the page first appears, even though the nickname
        // field can take focus.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        setContentView(R.layout.activity_complete_info)
        initView()
        // A cached gender of 0 or 1 is applied at once; anything else, including a missing user
        // (which falls back to 3), waits for loadUserGender's observer.
        val userGender = UserModelRepositoryGlue.userLiveData(UserManager.ins().uid).peekUser()?.gender ?: 3
        if (userGender == 0 || userGender == 1) {
            applyGender(userGender)
        } else {
            loadUserGender()
        }
        // initView runs first so the select dialogs exist before the listeners that show them are
        // attached; initData comes last because it starts network work and the loading indicator.
        initListener()
        initData()
    }

    private fun initView() {
        // Each select dialog writes the chosen string into its own text view and then re-checks
        // the next button, so the button reflects the new value at once.
        emotionDialog = SelectDialog(this, object : SelectDialog.SelectListener<String> {
            override fun onSelect(model: String) {
                completeInfoEmotion.text = model
                updateNextButton()
            }
        })
        heightDialog = SelectDialog(this, object : SelectDialog.SelectListener<String> {
            override fun onSelect(model: String) {
                tvHeight.text = model
                updateNextButton()
            }
        })
        jobDialog = SelectDialog(this, object : SelectDialog.SelectListener<String> {
            override fun onSelect(model: String) {
                tvJob.text = model
                updateNextButton()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        LinkedME.getInstance().setImmediate(true)
    }

    override fun onStop() {
        // Stops the indicator started by startLoading, so it does not outlive the visible page.
        LoadingManager.getInstance().stop()
        super.onStop()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            // 100 matches the request code used in showAvatarPicker; a denial, or an empty result
            // from a cancelled request, leaves the page as it is.
            100 -> {
                if (!grantResults.isEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                }
            }
        }
    }

    fun showAvatarPicker() {
        val builder = IkBottomSheetDialog.MenuTitleBuilder(this)
        // Item index 0 is the album and 1 is the camera; only the first selected photo is used,
        // and a blank path is ignored.
        builder.setMenuItems(listOf("相册", "拍照")) { dialog: DialogInterface, which: Int ->
            when (which) {
                0 -> PhotoSelector.openAlbum(this, true, 1.0f, 4) { photos: List<PhotoInfo> ->
                    if (photos.isNotEmpty()) {
                        val path = photos[0].path
                        if (!path.isNullOrBlank()) {
                            uploadAvatar(photos[0].path)
                        }
                    }
                }
                // The camera opens only when LinkAlertManager allows it and no one-to-one video
                // link is active; otherwise choosing the item just closes the sheet.
                1 -> if (LinkAlertManager.canUseCamera() && !VideoLinkOne2OneActivity.isLinking()) {
                    // All three permissions must already be granted to open the camera directly;
                    // if any is missing, all three are requested together under code 100.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        openCamera()
                    } else {
                        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
                    }
                }
            }
            // The sheet is dismissed for every item, whether or not a photo flow actually started.
            dialog.dismiss()
        }
        builder.setCancelButton(resources.getString(R.string.cancel), null)
        builder.create().show()
    }

    fun showBirthDialog() {
        birthDialog?.show()
    }

    fun showEmotionDialog() {
        emotionDialog?.show()
    }

    fun showHeightDialog() {
        heightDialog?.show()
    }

    private fun showJobDialog() {
        jobDialog?.show()
    }

    /**
     * Same path handling as the album branch: the first photo with a non-blank path goes to
     * uploadAvatar.
     */
    private fun openCamera() {
        PhotoSelector.takePhoto(this, StoragePaths.photoDir(), true, 1.0f) { photos: List<PhotoInfo> ->
            if (photos.isNotEmpty()) {
                val path = photos[0].path
                if (!path.isNullOrBlank()) {
                    uploadAvatar(photos[0].path)
                }
            }
        }
    }

    private fun uploadAvatar(path: String) {
        completeInfoNext.isEnabled = false
        completeInfoPhoto.setImageURI("file:///$path")
        photoReady = true
        UploadType.IMAGE.uploadAsync(path, CompleteInfoUploadAvatarCallback(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any RESULT_OK re-checks the next button. Only request 1001 copies the "result" extra
        // into the signature view, and a missing extra clears it.
        if (resultCode == Activity.RESULT_OK) {
            val intentData = data?.getStringExtra("result")
            if (requestCode == 1001) {
                tvSign.text = intentData ?: ""
            }
            updateNextButton()
        }
    }

    private fun submitInfo() {
        // Only gender 0 or 1 builds a request. With gender 3, param is null, so nothing is sent
        // and no message is shown.
        val param = when (gender) {
            0 -> {
                buildParamWithPhoto()
            }
            1 -> {
                buildParamWithoutPhoto()
            }
            else -> null
        }
        if (param != null) {
            reqViewModel(UserInfoViewModel::class.java, { uploadInfo(param) },
                    { bean: UserDataBean ->
                        if (bean.data != null) {
                            // A malformed data string is swallowed here and only logged in debug
                            // builds. A null model then skips the save and the routing, so the
                            // page stays open without feedback.
                            val model = try {
                                getGson().fromJson(bean.data, UserModel::class.java)
                            } catch (exception: Exception) {
                                if (InkeConfig.isDebugPkg) {
                                    Logger2.log(exception.toString())
                                }
                                null
                            }
                            // The converted entity is stamped with the current uid and the raw
                            // JSON before it is saved, and listeners are notified after the save
                            // so they read the stored record.
                            val user = model?.toEntity()?.apply {
                                uid = UserManager.ins().uid
                                rawString = bean.data
                            }
                            if (user != null) {
                                UserModelRepositoryGlue.repository().userStore().save(user)
                                UserModelRepositoryGlue.repository().notifyUserChanged()
                                routeIntent()
                            }
                        }
                    },
                    { result: UserDataBean ->
                        if (result.errorCode == 983) {
                            ToastUtils.show(result.errorMsg)

                            completeInfoNick.setText("")
                            completeInfoNick.requestFocus()
                            KeyBoardUtils.openKeyBoard(completeInfoNick)
                        } else {
                            val builder = IkAlertDialog.Builder(this@CompleteInfoActivity)
                            builder.setTitle(resources.getString(R.string.tip))
                            builder.setMessage(result.errorMsg)
                            builder.setPositiveButton(resources.getString(R.string.known)) { dialog, _ ->
                                dialog.dismiss()
                            }
                            builder.create().show()
                        }
                    },
                    finish = {
                    }
            )
        }
    }

    /**
     * Checks the fields in a fixed order: avatar, nick, birth, emotion, height, job, sign. The
     * first empty one gets a toast and, except for the nickname, a performClick that opens its
     * picker through its click listener. The method then returns null. For example, with
     * everything filled but the job, the job dialog opens and nothing is sent. This builder does
     * not put avatarUrl into the parameters.
     */
    private fun buildParamWithPhoto(): ApiUserUpdateInfoParam? {
        if (avatarUrl.isBlank()) {
            completeInfoPhoto.performClick()
            ToastUtils.show("请上传头像")
            return null
        }

        val nick = completeInfoNick.text.toString()
        if (nick.isBlank()) {
            ToastUtils.show("请填写昵称")
            completeInfoNick.requestFocus()
            return null
        }

        val birth = completeInfoBirth.text.toString()
        if (birth.isBlank()) {
            ToastUtils.show("请选择出生日期")
            completeInfoBirth.performClick()
            return null
        }
        val emotionNode = completeInfoEmotion.text.toString()
        if (emotionNode.isBlank()) {
            ToastUtils.show("请选择感情状态")
            completeInfoEmotion.performClick()
            return null
        }
        val heightInfo = tvHeight.text.toString()
        if (heightInfo.isBlank()) {
            ToastUtils.show("请选择身高")
            tvHeight.performClick()
            return null
        }
        val jobInfo = tvJob.text.toString()
        if (jobInfo.isBlank()) {
            ToastUtils.show("请选择职业")
            tvJob.performClick()
            return null
        }
        val sign = tvSign.text.toString()
        if (sign.isBlank()) {
            ToastUtils.show("请填写内心独白")
            tvSign.performClick()
            return null
        }
        // The invite code is optional; a blank value is sent as null rather than as an empty
        // string.
        val inviteCode = completeInfoInviteCode.text.toString()

        return ApiUserUpdateInfoParam(
                nick = nick,
                birth = birth.ifBlank { null },
                gender = gender,
                emotionNode = emotionNode,
                heightInfo = heightInfo,
                jobInfo = jobInfo,
                sign = sign,
                code = inviteCode.ifBlank { null }
        )
    }

    /**
     * Only nick and birth are required here. A blank nickname also opens the keyboard, unlike the
     * female form.
     */
    private fun buildParamWithoutPhoto(): ApiUserUpdateInfoParam? {
        val nick = completeInfoNick.text.toString()
        if (nick.isBlank()) {
            ToastUtils.show("请填写昵称")
            completeInfoNick.requestFocus()
            KeyBoardUtils.openKeyBoard(completeInfoNick)
            return null
        }

        val birth = completeInfoBirth.text.toString()
        if (birth.isBlank()) {
            ToastUtils.show(" 请选择出生日期")
            completeInfoBirth.performClick()
            return null
        }

        val inviteCode = completeInfoInviteCode.text.toString()
        return ApiUserUpdateInfoParam(
                nick = nick,
                portrait = if (avatarUrl.isBlank()) null else avatarUrl,
                birth = birth.ifBlank { null },
                gender = gender,
                code = inviteCode.ifBlank { null }
        )
    }

    /**
     * The observer applies whatever gender the stored user holds once it arrives; refresh asks the
     * ObjectBox strategy to reload this uid so the LiveData emits. A missing user is only logged.
     */
    private fun loadUserGender() {
        UserModelRepositoryGlue.userLiveData(UserManager.ins().uid).observeWith(this, Observer<UserModelWrapper> { wrapper ->
            wrapper?.user?.let {
                applyGender(it.gender)
            } ?: run {
                Logger2.log(formatMessage("UserPageFragment: userModel is null"))
            }
        })
        val strategy: ObjectboxStrategy<UserModelEntity>? = UserModelRepositoryGlue.repository().userStore().strategy()
        strategy?.refresh(UserManager.ins().uid)
    }

    /**
     * Reads the bundled asset and joins its lines with no separator, so line breaks in the file
     * are lost. An open failure throws out of this method.
     */
    fun readSettingCache(): String {
        val content = StringBuilder()
        val inputStream = resources.assets.open("user_page/userInfoSettingCache")
        inputStream.bufferedReader().use { reader ->
            reader.lineSequence().forEach {
                content.append(it)
            }
        }
        return content.toString()
    }

    /**
     * birthDialog exists only after requestAdultBirth returns. Until then, tapping the birth
     * field does nothing. The picker starts at the server's default adult birth date, or at no
     * preset when that is blank or the request fails.
     */
    private fun showBirthPicker() {
        // The listener's month is treated as 1-based and shifted to Calendar's 0-based month, and
        // formatDate then gets the 0-based value. For example, 1995, 6, 15 becomes set(1995, 5,
        // 15) and formatDate(1995, 5, 15). A lenient Calendar rolls an out-of-range day into the
        // next month.
        birthDialog = BirthSelectDialog(this, if (birthDate.isBlank()) null else AgeUtil.parseBirth(birthDate), DatePicker.OnDateSelectedListener { year, month, day ->
            val calendar = Calendar.getInstance()
            calendar.set(year, month - 1, day)
            completeInfoBirth.text = DateUtils.formatDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
            updateNextButton()
        })
    }

    private fun initData() {
        requestSettings()
        // An invite code from InviteCodeManager fills the field and locks it against editing; a
        // blank or null value leaves the field editable.
        InviteCodeManager.inviteCode().observe(this, Observer<String> {
            if (!it.isNullOrBlank()) {
                completeInfoInviteCode.setText(it)
                completeInfoInviteCode.isEnabled = false
                completeInfoInviteCode.isClickable = false
                completeInfoInviteCode.isFocusable = false
                completeInfoInviteCode.isFocusableInTouchMode = false
            }
        })
        // The loading indicator starts before the adult-birth request; it is stopped in onStop.
        startLoading()
        // finish runs after both success and failure, so the birth picker is always built; on
        // failure birthDate stays empty and the picker has no preset.
        reqViewModel(UserInfoViewModel::class.java, { requestAdultBirth() },
                success = { result: ApiResult<ApiUserDefaultAdultBirthBean> ->
                    birthDate = result.data?.adultBirth.orEmpty()
                },
                finish = {
                    showBirthPicker()
                }
        )
    }

    private fun initListener() {
        // The back key does nothing on this page, so this button, with its logout listener, is the
        // only exit the page itself offers.
        back.setOnClickListener(LogoutClickListener(this))
        completeInfoPhoto.setOnClickListener(AvatarClickListener(this))
        completeInfoBirth.setOnClickListener(BirthClickListener(this))
        completeInfoEmotion.setOnClickListener(EmotionClickListener(this))
        tvHeight.setOnClickListener(HeightClickListener(this))
        tvJob.setOnClickListener(InitListenerClick6(this))
        tvSign.setOnClickListener(InitListenerClick7(this))
        completeInfoNext.setOnClickListener(InitListenerClick8(this))
        // Nicknames are capped at 15 characters, and every edit re-checks the next button.
        completeInfoNick.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(15))
        completeInfoNick.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                updateNextButton()
            }
        })
    }

    private fun startLoading() {
        LoadingManager.getInstance().start(this, "deep", "" + UserManager.ins().uid, AppEnv.getAppContext(), R.drawable.pull_refresh)
    }

    /**
     * Stores the gender so submitInfo and updateNextButton pick the matching form, then adjusts
     * the layout. Values other than 0 and 1 change only the field.
     */
    private fun applyGender(gender: Int) {
        this.gender = gender
        when (gender) {
            0 -> {
                llFemale.visibility = View.VISIBLE
                tvTip.text = "上传头像"
                // The tracking call runs on the IO dispatcher in GlobalScope, so it is not
                // cancelled when the activity is destroyed.
                GlobalScope.launch(Dispatchers.IO) { trackSexView1()
                }
            }
            1 -> {
                val model: BaseUserInfoModel? = UserManager.ins().userInfo
                completeInfoPhoto.setActualImageResource(R.drawable.ic_male_default)
                if (model != null) {
                    // Existing typed text is kept, and the profile nickname is used only when the
                    // field is blank. setText still fires the watcher, which re-checks the button.
                    val value = completeInfoNick.text
                    if (!value.isBlank()) {
                        completeInfoNick.setText(value)
                    } else {
                        completeInfoNick.setText(model.nick ?: "")
                    }
                    // A profile portrait is taken as the avatar so it can be sent on submit;
                    // without one the default male image stays.
                    if (!model.portrait.isNullOrBlank()) {
                        avatarUrl = model.portrait
                        completeInfoPhoto.setImageURI(avatarUrl)
                        photoReady = true
                    } else {
                        completeInfoPhoto.setActualImageResource(R.drawable.ic_male_default)
                    }
                }
                llFemale.visibility = View.GONE
                // Set even when the profile has no portrait or no user info exists, because the
                // male form never requires a photo.
                photoReady = true
                tvTip.text = "更换头像"
                GlobalScope.launch(Dispatchers.IO) { trackSexView2()
                }
            }
        }
    }

    /**
     * Gender 1 needs only nick and birth. Every other value, including 3, takes the full-form
     * rule. For example, with gender 0, all six texts filled and photoReady false, the button
     * stays disabled.
     */
    fun updateNextButton() {
        val birth = completeInfoBirth.text.toString()
        val nick = completeInfoNick.text.toString()
        if (gender == 1) {
            completeInfoNext.isEnabled = nick.isNotBlank()
                        && birth.isNotBlank()
        } else {
            val emotionNode = completeInfoEmotion.text.toString()
            val heightInfo = tvHeight.text.toString()
            val jobInfo = tvJob.text.toString()
            val sign = tvSign.text.toString()
            completeInfoNext.isEnabled = nick.isNotBlank()
                        && birth.isNotBlank()
                        && emotionNode.isNotBlank()
                        && heightInfo.isNotBlank()
                        && jobInfo.isNotBlank()
                        && sign.isNotBlank()
                        && photoReady
        }
    }

    private fun requestSettings() {
        // lifecycleScope cancels reqSetting if the activity is destroyed while it is still
        // running.
        lifecycleScope.launch {
            reqSetting()
        }
    }

    private fun routeIntent() {
        // Uses the launch URI or, when none was given, the default from RouterComponent. The page
        // finishes only when parseUri reports true; false or null leaves it open.
        val uri = intent.data ?: RouterComponent.getDefaultUri(this)
        RouterComponent.parseUri(this, uri.toString(), true).observe(this, Observer<Boolean> {
            if (it != null) {
                if (it) {
                    finish()
                }
            }
        })

    }

    override fun isTransparentTitleBar(): Boolean {
        return true
    }

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    override fun onBackPressed() {
        // The back key is ignored on this page
    }
}
