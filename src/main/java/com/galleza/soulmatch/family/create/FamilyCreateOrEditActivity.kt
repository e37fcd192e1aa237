/*
 * Lets a user fill in a family's portrait, name and description, then either creates a new family
 * group or edits an existing one, depending on whether the passed fid is above zero. The form
 * state lives in one LiveData of FamilyCreate. The photo picker and the two text watchers each
 * post a changed copy to it, and a single observer redraws the fields and enables the submit
 * button once every field is filled. Submitting runs preCheckAndUploadPortrait, which uploads a
 * local portrait first, and then postCreateOrEdit, which calls the group service. A newly created
 * family then goes through gotoGroupChat to join its chat before the screen closes.
 */
package com.galleza.soulmatch.family.create

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.galleza.common.ui.dialog.IkLoadingDialog
import com.galleza.deep.R
import com.galleza.imagepipeline.ImageOptimizer
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.family.http.ApiChatGroupAddParams
import com.galleza.soulmatch.family.http.ApiChatGroupEditParams
import com.galleza.soulmatch.family.http.ApiChatGroupFamilyGroupInfo
import com.galleza.soulmatch.FamilyGroupChatActivity
import com.galleza.soulmatch.action.refreshConversations
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.networkretrofit.UploadType
import com.galleza.soulmatch.repository.family.glue.FamilyModelRepositoryGlue
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import com.galleza.soulmatch.util.getActivityStatusBarHeight
import com.galleza.soulmatch.util.reqViewModelScopeDefaults
import com.quavatro.ingkee.base.utils.ProguardKeep
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
import com.galleza.common.util.bindToLifecycle
import com.galleza.common.util.bindToView
import app.chatgroup.api.ChatGroupService
import core.app.shared.groupchat.GroupChatSender
import com.cynorex.network.ApiResult
import com.galleza.common.util.ToastUtils as ToastHelper
import com.galleza.common.util.isFastDoubleClick
import com.galleza.common.util.DialogUtil as DialogHelper
import com.galleza.common.util.Logger2
import core.base.common.photo.picker.ImagePicker
import com.galleza.common.util.KeyboardUtils as TouchHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FamilyCreateOrEditActivity : BaseActivity() {

    /**
     * ALL allows every field to be edited. NOTICE makes onUiReady disable the portrait and name
     * views, so only the description can change, and makes onCreate pick a different title.
     */
    enum class EditMode{
        ALL, NOTICE
    }

    /**
     * 群id大于0时发送群id及portrait、name、description修改家族资料，否则创建家族。
     * Passed as the "family" extra together with the EditMode when the activity is started.
     */
    data class FamilyCreate(
            var fid: Int = 0,
            var portrait: String,
            var name: String,
            var description: String
    ) : Parcelable, ProguardKeep {

        /**
         * True only when none of the three text fields is blank. The observer uses it to enable
         * the submit button, and postCreateOrEdit refuses to create a family without it; fid is
         * not part of the check.
         */
        val isCompleted: Boolean
            get() = portrait.isNotBlank() && name.isNotBlank() && description.isNotBlank()


        override fun describeContents(): Int {
            return 0
        }

        /**
         * Writes fid and then the three strings. createFromParcel reads them back in this same
         * order, so a field added here must be added there at the same position.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.apply {
                writeInt(fid)
                writeString(portrait)
                writeString(name)
                writeString(description)
            }
        }

        companion object {

            /**
             * Shared fallback for when the LiveData holds nothing yet. Its fields are vars, so
             * callers copy it with copyOf before changing a field rather than assigning into it.
             */
            val EMPTY = FamilyCreate(0, "", "", "")

            @JvmField
            val CREATOR: Parcelable.Creator<FamilyCreate> = object : Parcelable.Creator<FamilyCreate> {
                // The !! calls throw if a string was written as null; writeToParcel only writes
                // the non-null properties, so a round trip through this class keeps them non-null.
                override fun createFromParcel(source: Parcel): FamilyCreate {
                    return FamilyCreate(
                            source.readInt(),
                            source.readString()!!,
                            source.readString()!!,
                            source.readString()!!
                    )
                }

                override fun newArray(size: Int): Array<FamilyCreate?> {
                    return arrayOfNulls(size)
                }

            }


            /**
             * Field-by-field copy made before every edit. It leaves the value already in
             * dataHolder, or EMPTY, untouched, and assigning the copy gives the observer a new
             * object.
             */
            fun copyOf(old: FamilyCreate): FamilyCreate {
                return FamilyCreate(old.fid, old.portrait, old.name, old.description)
            }
        }
    }

    /**
     * Builds the intent that onCreate expects. editMode is always put, while family is optional;
     * leaving it out means an empty create form.
     */
    class Launcher(val context: Context, val create: FamilyCreate? = null, val editMode: EditMode) {

        fun start() {
            val intent = Intent(context, FamilyCreateOrEditActivity::class.java)

            if (create != null) {
                intent.putExtra("family", create)
            }

            intent.putExtra("editMode", editMode)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // because there is no calling task to join.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Single source of truth for the form. Every input posts a new FamilyCreate here, and the
     * observer in onUiReady pushes it back into the views.
     */
    private val dataHolder by lazy { MutableLiveData<FamilyCreate>() }

    /**
     * Set in onCreate from the editMode extra before onUiReady runs, which reads it.
     */
    private lateinit var editMode: EditMode

    /**
     * Two chained requests: joinGroup fetches the group info, then joinGroupChat joins the chat by
     * its liveId, using 0 if no info came back. callback is invoked on the success, failure and
     * exception paths of both requests, so the caller can dismiss its dialog and close the screen
     * whatever happens.
     */
    private fun gotoGroupChat(create: FamilyCreate, callback: () -> Unit) {
        reqViewModelScopeDefaults(ChatGroupService::class.java, {
            it.joinGroup(create.fid)
        }, { ret: ApiResult<ApiChatGroupFamilyGroupInfo> ->
            val info = ret.data?.info
            // The send interval arrives beside info rather than inside it, so it is copied onto
            // info, as 0 when missing, before info is handed to the chat screen.
            info?.sendInterval = ret.data?.sendInterval ?: 0

            reqViewModelScopeDefaults(GroupChatSender::class.java, {
                it.joinGroupChat(info?.liveId ?: 0)
            }, {
                // Marks the info as a first entry before the chat screen is launched with it;
                // conversations are then refreshed.
                info?.first = true
                FamilyGroupChatActivity.Launcher(this, info, create.fid).start()
                refreshConversations()

                callback()
            }, {
                ToastHelper.show(if (it.msg.isNullOrBlank()) "进入家族群聊失败" else it.msg as String)
                callback()
            }, onException = { e: Exception ->
                ToastHelper.show("进入家族群聊失败")
                callback()
            })

        }, {
            ToastHelper.show(if (it.msg.isNullOrBlank()) "进入家族群聊失败" else it.msg as String)
            callback()
        }, onException = { e: Exception ->
            ToastHelper.show("进入家族群聊失败")
            callback()
        })
    }

    /**
     * Wires every view listener and the LiveData observer. Observing delivers any value onCreate
     * already seeded, so edit mode starts with the fields filled.
     */
    private fun onUiReady() {
        findViewById<LinearLayout>(R.id.container).setOnClickListener {
            if (it.isFastDoubleClick()) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                TouchHelper.hideSoftInput(it)
            }.bindToView(it)
        }
        findViewById<SafetySimpleDraweeView>(R.id.portrait).setOnClickListener {
            if (it.isFastDoubleClick()) return@setOnClickListener
            GlobalScope.launch(Dispatchers.Main) {
                // Only the first picked item's path is used; an empty result or a null or blank
                // path leaves the form unchanged.
                ImagePicker.selectPhotos(this@FamilyCreateOrEditActivity, true, 1.0f, 4, {
                    if (it.isNotEmpty()) {
                        val path = it[0].path
                        if (!path.isNullOrBlank()) {

                            val create = dataHolder.value ?: FamilyCreate.EMPTY
                            FamilyCreate.copyOf(create).also {
                                it.portrait = path
                            }.let {
                                dataHolder.value = it
                            }
                        }
                    }

                })
            }.bindToView(it)

        }
        findViewById<AppCompatEditText>(R.id.name).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return

                    val len = s.length
                    // Deleting the overflow edits s, which calls this watcher again with the
                    // trimmed text. That second pass takes the else branch and stores the text.
                    // For example, pasting 20 characters deletes positions 16 to 20, and the
                    // re-entry stores the first 16.
                    if (len > 16) {
                        s.delete(16, len)
                        ToastHelper.show("最多输入16个字")
                    } else {
                        val value = s.toString()
                        val create = dataHolder.value ?: FamilyCreate.EMPTY
                        // The observer calls setText with the stored name, which fires this
                        // watcher again. This equality check stops it from posting the same value
                        // back and looping.
                        if (create.name != value) {

                            FamilyCreate.copyOf(create).also {
                                it.name = value
                            }.let {
                                dataHolder.value = it
                            }
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) TouchHelper.hideSoftInput(v)
        }
        findViewById<AppCompatEditText>(R.id.description).apply {
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    if (s == null) return

                    val len = s.length
                    // Same flow as the name field but with a 200-character cap. Overflow is
                    // trimmed, the re-entered call stores the result, and the equality check below
                    // breaks the loop with the observer's setText.
                    if (len > 200) {
                        s.delete(200, len)
                        ToastHelper.show("最多输入200个字")
                    } else {
                        val value = s.toString()
                        val create = dataHolder.value ?: FamilyCreate.EMPTY
                        if (create.description != value) {

                            FamilyCreate.copyOf(create).also {
                                it.description = value
                            }.let {
                                dataHolder.value = it
                            }
                        }
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        }.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (!hasFocus) TouchHelper.hideSoftInput(v)
        }
        findViewById<TextView>(R.id.create).apply {
            // Starts disabled and half transparent; the observer enables it only when isCompleted
            // holds.
            isEnabled = false
            alpha = 0.5f
            setOnClickListener {
                if (it.isFastDoubleClick()) return@setOnClickListener
                GlobalScope.launch(Dispatchers.Main) {
                    preCheckAndUploadPortrait()
                }.bindToView(it)
            }
        }

        dataHolder.observe(this, Observer {
            if (it != null) {
                //update portrait,name,description,create
                findViewById<SafetySimpleDraweeView>(R.id.portrait).apply {
                    if (it.portrait.startsWith("http")) {
                        setImageURI(it.portrait)
                    } else {
                        setImageURI("file://" + it.portrait)
                    }
                }
                findViewById<AppCompatEditText>(R.id.name).apply {
                    setText(it.name)
                    // Places the cursor after the restored text so that typing continues at the
                    // end.
                    setSelection(it.name.length)
                }
                findViewById<AppCompatEditText>(R.id.description).apply {
                    setText(it.description)
                    setSelection(it.description.length)
                }
                findViewById<TextView>(R.id.create).apply {
                    isEnabled = it.isCompleted
                    alpha = if (isEnabled) 1.0f else 0.5f
                }
            }
        })

        // Locks the portrait picker and the name field in NOTICE mode, leaving only the
        // description editable.
        if (editMode == EditMode.NOTICE) {
            findViewById<SafetySimpleDraweeView>(R.id.portrait).apply {
                isEnabled = false
            }
            findViewById<AppCompatEditText>(R.id.name).apply {
                isEnabled = false
            }
        }
    }

    /**
     * A positive fid edits the existing group, clears that family's cached model and closes the
     * screen; otherwise a new group is created. The dialog is dismissed in the success and failure
     * callbacks of both branches.
     */
    private fun postCreateOrEdit(create: FamilyCreate, dialog: Dialog) {
        Logger2.d(formatLog("postCreateOrEdit:$create"))
        if (create.fid > 0) {
            reqViewModelScopeDefaults(ChatGroupService::class.java, {
                it.editGroup(ApiChatGroupEditParams(create.fid, create.name, create.portrait, create.description))
            }, {
                FamilyModelRepositoryGlue.of(create.fid).clear()
                ToastHelper.show("修改家族资料成功")
                DialogHelper.dismissSafely(dialog)
                this@FamilyCreateOrEditActivity.finish()
            }, {
                ToastHelper.show(if (it.msg.isNullOrBlank()) "修改家族资料失败" else it.msg as String)
                DialogHelper.dismissSafely(dialog)
            })
        } else {
            // Creating needs all three fields, so an incomplete form is rejected here before any
            // request is sent.
            if (!create.isCompleted) {
                ToastHelper.show("需填写所有资料才可创建家族")
                DialogHelper.dismissSafely(dialog)
                return
            }
            reqViewModelScopeDefaults(ChatGroupService::class.java, {
                it.addGroup(ApiChatGroupAddParams(create.name, create.portrait, create.description))
            }, { ret1 ->
                ret1.data?.let {
                    // The new group id comes back as liveid. The cached model under that id is
                    // cleared, the id becomes create.fid and the user's family id, and then
                    // gotoGroupChat uses fid to join.
                    FamilyModelRepositoryGlue.of(it.liveid).clear()
                    create.fid = it.liveid

                    UserModelRepositoryGlue.instance().updateFamilyId(it.liveid)

                    gotoGroupChat(create, {
                        DialogHelper.dismissSafely(dialog)
                        this@FamilyCreateOrEditActivity.finish()
                    })
                } ?: ret1.run {
                    ToastHelper.show(if (msg.isNullOrBlank()) "创建家族失败" else msg as String)
                    DialogHelper.dismissSafely(dialog)
                }

            }, {
                ToastHelper.show(if (it.msg.isNullOrBlank()) "创建家族失败" else it.msg as String)
                DialogHelper.dismissSafely(dialog)
            })
        }
    }

    /**
     * Returns without a request when the form is empty or incomplete. A portrait starting with
     * "http" counts as already uploaded and goes straight to postCreateOrEdit. A local path is
     * optimized on the IO dispatcher and uploaded, and the returned url replaces create.portrait
     * before the request.
     */
    private fun preCheckAndUploadPortrait() {
        val create = dataHolder.value ?: return
        if (!create.isCompleted) return
        val loadingDialog = IkLoadingDialog.Builder(this).setCancelOutside(false).build()
        val portraitPath = create.portrait
        if (!portraitPath.startsWith("http")) {
            GlobalScope.launch(Dispatchers.IO) {
                val file = try {
                    ImageOptimizer.optimize(portraitPath)
                } catch (e: Exception) {
                    null
                }
                // Switches back to the main dispatcher for the dialog, the toast and the upload
                // callback chain.
                GlobalScope.launch(Dispatchers.Main) {
                    // If optimizing throws, file is null: the dialog is dismissed and a message is
                    // shown, with no upload and no request.
                    if (file == null) {
                        DialogHelper.dismissSafely(loadingDialog)
                        ToastHelper.show("家族头像上传失败，请重新上传")
                    }
                    file?.let {
                        UploadType.IMAGE.uploadAsync(it, { uploadResult ->
                            if (!uploadResult.isSuccess) {
                                DialogHelper.dismissSafely(loadingDialog)
                                ToastHelper.show(uploadResult.message ?: "家族头像上传超时，请重新上传")
                            } else {
                                create.portrait = uploadResult.url
                                postCreateOrEdit(create, loadingDialog)
                            }
                        })
                    }
                }

            }.bindToLifecycle(this)
        } else {
            postCreateOrEdit(create, loadingDialog)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_family_create)
        // Gives the spacer the status bar's height, matching the transparent status bar that
        // isStatusBarColorTransparent requests.
        findViewById<Space>(R.id.titleGuideline).apply {
            layoutParams = LinearLayout.LayoutParams(0, getActivityStatusBarHeight(this@FamilyCreateOrEditActivity))
        }
        findViewById<FrameLayout>(R.id.back)
                .setOnClickListener {
                    if (it.isFastDoubleClick()) return@setOnClickListener
                    GlobalScope.launch(Dispatchers.Main) {
                        onBackPressed()
                    }.bindToView(it)
                }

        // The cast throws if the extra is missing; Launcher always puts it.
        editMode = intent.getSerializableExtra("editMode") as EditMode

        //edit mode
        intent?.getParcelableExtra<FamilyCreate>("family")?.let { family ->

            findViewById<TextView>(R.id.title).apply {
                this.text = if (editMode == EditMode.ALL) {
                    "编辑家族资料"
                } else {
                    "编辑家族公告"
                }
            }

            // Hidden in both edit modes, but as INVISIBLE it keeps its space in the layout.
            findViewById<TextView>(R.id.hints).apply {
                visibility = View.INVISIBLE
            }

            findViewById<TextView>(R.id.create).apply {
                text = "保存更改"
            }
            // Seeding the LiveData here, before onUiReady observes it, is what fills the form. A
            // missing family extra leaves it empty for a fresh create.
            dataHolder.value = family
        }

        // Posting defers onUiReady until after onCreate returns, by which time editMode and any
        // seeded dataHolder value are already set.
        window.decorView.post {
            onUiReady()
        }
    }

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }
}
