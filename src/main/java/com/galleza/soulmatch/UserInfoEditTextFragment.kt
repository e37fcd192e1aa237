/*
 * Edits one field of the current user's profile, chosen by the "key" argument. onViewCreated
 * styles the status bar, then populateViews reads that field out of the view model's raw JSON into
 * the editor, and initWidgets wires the title bar, the counter watcher, the length cap and the
 * keyboard. Saving posts a one-entry map to the user API. A response that IsUploadSuccess accepts
 * sends the user back and may refresh the shared view model. An error response shows a toast, and
 * the last callback closes the loading dialog.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.repository.utils.toUserModelEntity
import com.galleza.soulmatch.util.getGson
import com.galleza.soulmatch.util.reqSupervisorScopeDefaults
import com.galleza.soulmatch.viewmodel.UserInfoViewModel
import com.google.gson.internal.LinkedTreeMap
import com.quavatro.ingkee.common.plugin.model.UserModel
import com.quavatro.ingkee.mechanism.config.InkeConfig
import app.feature.common.api.UserApi
import lib.ui.statusbar.StatusBarConfig
import com.galleza.common.util.ToastUtils as ToastUtil
import com.galleza.common.util.KeyboardUtils as KeyboardUtil
import com.galleza.common.util.Logger2
import com.galleza.common.util.UserManager

/**
 * @description:用户信息编辑
 */
class UserInfoEditTextFragment : BaseFragment() {

    // 键
    private lateinit var key: String
    /**
     * Because the provided factory throws on create, this only works when a UserInfoViewModel
     * already sits in the hosting activity's ViewModelStore; otherwise the first read of viewModel
     * throws IllegalStateException.
     */
    private val viewModelLazy = activityViewModels<UserInfoViewModel>(ParentViewModelFactoryProvider)
    val viewModel: UserInfoViewModel by viewModelLazy

    /**
     * 标题
     */
    private val title: String
        get() = arguments?.getString("title") ?: ""

    /**
     * 最大长度
     */
    private val readMaxLength: Int
        get() =
            arguments?.getInt("maxLength") ?: 16

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_info_edit_text, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // activity can be null once the fragment is detached, in which case the status bar is left
        // as is.
        activity?.let {
            StatusBarConfig.of(it).apply {
                darkFont(true)
                initialize()
            }
        }
        //获取传递的关键词
        key = arguments?.getString("key") ?: ""


        // populateViews runs before initWidgets, so its setText happens before the watcher and
        // LengthFilter are attached: the prefilled text is neither counted by the watcher nor cut
        // to the cap.
        populateViews()
        initWidgets()
    }

    @SuppressLint("SetTextI18n")
    private fun populateViews() {
        val userInfo = viewModel.userInfo.value
        // With no user info the raw string is empty; Gson returns null for empty input, so value
        // ends up null.
        val raw = userInfo?.rawString ?: ""
        // Any parse failure is swallowed and treated as "no stored value"; the exception is logged
        // only in debug package builds.
        val json: LinkedTreeMap<String, String>? = try {
            getGson().fromJson(raw, LinkedTreeMap::class.java) as?
                    LinkedTreeMap<String, String>
        } catch (e: Exception) {
            if (InkeConfig.isDebugPkg) {
                Logger2.log(e.toString())
            }
            null
        }
        val value = json?.get(key)

        // Only the "description" field gets a custom placeholder hint.
        if (TextUtils.equals(key, "description")) {
            requireView().findViewById<AppCompatEditText>(R.id.textEditText).hint = "内心独白的内容可以被展示在首页推荐上哦～"
        }


        // Reads as (value?.length ?: 0) == 0, so a missing or empty value greys out and disables
        // the save button; afterTextChanged applies the same rule later.
        if (value?.length ?: 0 == 0) {
            requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightColor(R.color.soul_match_fort_color_999)
            requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightEnable(false)
        } else {
            requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightColor(R.color.pink)
            requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightEnable(true)
        }
        requireView().findViewById<AppCompatEditText>(R.id.textEditText).setText(value)
        // Set by hand here because the watcher isn't attached yet; e.g. a 5-character value with
        // cap 16 shows "5/16".
        requireView().findViewById<TextView>(R.id.textCount).text =
            StringBuilder().append(requireView().findViewById<AppCompatEditText>(R.id.textEditText).text?.length ?: 0)
                .append("/").append(readMaxLength).toString()
        requireView().findViewById<AppCompatEditText>(R.id.textEditText).requestFocus()

    }


    private fun initWidgets() {


        // The keyboard is hidden first, then saveInfo validates and sends the text.
        requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightClick {
            KeyboardUtil.hide(requireView().findViewById<AppCompatEditText>(R.id.textEditText), context)
            saveInfo()
        }
        requireView().findViewById<UserSettingBar>(R.id.titleBar).setLeftClick {
            KeyboardUtil.hide(requireView().findViewById<AppCompatEditText>(R.id.textEditText), context)
            findNavController().navigateUp()
        }


        requireView().findViewById<UserSettingBar>(R.id.titleBar).setStatusHeight()
        // The title is "修改" followed by the title argument, or just "修改" when none was passed.
        requireView().findViewById<UserSettingBar>(R.id.titleBar).setTitle("修改" + (title))

        requireView().findViewById<AppCompatEditText>(R.id.textEditText).addTextChangedListener(CountTextWatcher())
        // The cap is re-read from arguments; the fallback 16 applies only when arguments is null,
        // since Bundle.getInt yields 0 for an absent key.
        requireView().findViewById<AppCompatEditText>(R.id.textEditText).filters =
            arrayOf<InputFilter>(InputFilter.LengthFilter(readMaxLength))
        requireView().findViewById<AppCompatEditText>(R.id.textEditText).requestFocus()
        KeyboardUtil.show(requireView().findViewById<AppCompatEditText>(R.id.textEditText), context)
    }

    private fun saveInfo() {
        val info = requireView().findViewById<AppCompatEditText>(R.id.textEditText).text.toString()

        // Whitespace-only input passes the watcher's length check and enables the button, but is
        // rejected here with a "<title> 不能为空" toast.
        if (info.isBlank()) {
            ToastUtil.show(title + "不能为空")
            return
        }
        val dialog = IkLoadingDialog.Builder(requireContext()).build()
        // The request sends {key: info}; IsUploadSuccess treats a response as successful only when
        // its errorCode is 0.
        reqSupervisorScopeDefaults(this, UserApi::class.java, { api ->
            api.updateUserInfo(mapOf(key to info))

        }, {
            // The screen is left before the response data is parsed, so navigation happens even
            // when parsing fails; the parse result only decides whether to refresh.
            findNavController().navigateUp()
            val u = it.data
                ?.let { data ->
                    try {
                        getGson().fromJson(data, UserModel::class.java)
                    } catch (e: Exception) {
                        if (InkeConfig.isDebugPkg) {
                            Logger2.log(e.toString())
                        }
                        null
                    }
                }
                ?.toUserModelEntity()
                ?.apply {
                    // The parsed entity takes the logged-in user's uid and keeps the raw response
                    // JSON as rawString.
                    uid = UserManager.ins().uid
                    rawString = it.data ?: ""
                }
            if (u != null) {
                viewModel.glue.refresh()
            }

        }, { errorResponse ->
            val msg = errorResponse.errorMsg
            // Falls back to the net_tips string resource when the server message is null or blank.
            ToastUtil.show(if (!msg.isNullOrBlank()) msg else resources.getString(R.string.net_tips))
        }, {
            // Closes the dialog created above.
            dialog.dismiss()
        }, isSuccess = IsUploadSuccess
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Keeps the "len/max" counter and the save button state in step with each edit.
     */
    inner class CountTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        @SuppressLint("SetTextI18n")
        override fun afterTextChanged(s: Editable?) {
            val len = s?.length ?: 0
            // Typing 3 characters with cap 16 shows "3/16"; the LengthFilter stops the count from
            // going past the cap.
            requireView().findViewById<TextView>(R.id.textCount).text = "$len/${readMaxLength}"
            if (len == 0) {
                requireView().findViewById<UserSettingBar>(R.id.titleBar)
                    .setRightColor(R.color.soul_match_fort_color_999)
                requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightEnable(false)
            } else {
                requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightColor(R.color.pink)
                requireView().findViewById<UserSettingBar>(R.id.titleBar).setRightEnable(true)
            }
        }

    }
}
