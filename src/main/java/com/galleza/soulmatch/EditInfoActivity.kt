/*
 * Edits one piece of profile text, either a nickname (type 1000, up to 15 characters) or an inner
 * monologue (type 1001, up to 30), and returns it to the caller. startForResult passes the current
 * text and the type in the intent. onCreate then runs initView, which reads both extras and sets
 * the title, hint, counter and length filter, and then initListener, which wires the counter, the
 * confirm action and the back button. The type field is set in initView and read later by the text
 * watcher.
 */
package com.galleza.soulmatch

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.util.getActivityStatusBarHeight

import com.galleza.common.util.KeyboardUtils
import com.galleza.common.util.ViewClickUtils
import com.galleza.common.util.CoroutineViewBinder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class EditInfoActivity: BaseActivity() {

    companion object {

        /**
         * The type also serves as the request code, so the caller's onActivityResult can tell
         * which field came back.
         */
        fun startForResult(mContext: Activity, content: String?, type: Int) {
            val intent = Intent(mContext, EditInfoActivity::class.java)
            intent.putExtra("content", content)
            intent.putExtra("type", type)
            mContext.startActivityForResult(intent, type)
        }
    }

    /**
     * Stays 0 until initView reads the extra. A type other than 1000 or 1001 leaves the title and
     * counter as the layout defines them.
     */
    var type = 0

    @SuppressLint("SetTextI18n")
    fun initListener() {

        findViewById<EditText>(R.id.edContent).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            @SuppressLint("SetTextI18n")
            override fun afterTextChanged(s: Editable?) {
                // Reads the EditText directly rather than using s. An empty field disables the
                // action and resets the counter to zero.
                val disabled = findViewById<EditText>(R.id.edContent).text?.toString() ?: ""
                if (TextUtils.isEmpty(disabled)) {
                    setActionEnabled(false)
                    when(type) {
                        1000 -> {
                            findViewById<TextView>(R.id.tvNum).text = "0/15"
                        }
                        1001 -> {
                            findViewById<TextView>(R.id.tvNum).text = "0/30"
                        }
                    }
                } else {
                    setActionEnabled(true)
                    // For example, typing "abc" with type 1000 shows "3/15". The length filter
                    // keeps the count from growing past the limit.
                    val count = findViewById<EditText>(R.id.edContent).text.length
                    when(type) {
                        1000 -> {
                            findViewById<TextView>(R.id.tvNum).text = "${count}/15"
                        }
                        1001 -> {
                            findViewById<TextView>(R.id.tvNum).text = "${count}/30"
                        }
                    }
                }
            }
        })

        findViewById<TextView>(R.id.tvAction).setOnClickListener {

            // Rapid repeat taps are dropped before any coroutine is launched.
            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }

            // The coroutine runs on the main dispatcher because it reads views and finishes the
            // activity. Its job is handed to CoroutineViewBinder together with the clicked view.
            val job = GlobalScope.launch(Dispatchers.Main) {
                val content = findViewById<EditText>(R.id.edContent).text?.toString() ?: ""
                if (!TextUtils.isEmpty(content)) {
                    val nInfoModel = findViewById<EditText>(R.id.edContent).text?.toString()
                    KeyboardUtils.hideSoftInput(this@EditInfoActivity)
                    // The launching intent is reused as the result, so besides "result" it still
                    // carries the original "content" and "type" extras.
                    setResult(Activity.RESULT_OK, intent.putExtra("result", nInfoModel))
                    finish()
                }
            }
            CoroutineViewBinder.bind(job, it)
        }

        findViewById<ImageButton>(R.id.ibBack).setOnClickListener {

            if (ViewClickUtils.isFastClick(it)) {
                return@setOnClickListener
            }
            // No result is set here, so the caller receives Activity.RESULT_CANCELED.
            val job = GlobalScope.launch(Dispatchers.Main) {
                KeyboardUtils.hideSoftInput(this@EditInfoActivity)
                finish()
            }
            CoroutineViewBinder.bind(job, it)
        }
    }

    /**
     * The enabled state and the text colour always change together, pink when enabled and grey
     * when disabled.
     */
    fun setActionEnabled(enable: Boolean) {
        if (enable) {
            findViewById<TextView>(R.id.tvAction).isEnabled = true
            findViewById<TextView>(R.id.tvAction).setTextColor(resources.getColor(R.color.pink))
        } else {
            findViewById<TextView>(R.id.tvAction).setTextColor(resources.getColor(R.color.soul_match_fort_color_999))
            findViewById<TextView>(R.id.tvAction).isEnabled = false
        }
    }

    fun initView() {

        // Sizes the statusBar placeholder view to the real status bar height.
        val statusHeight = getActivityStatusBarHeight(this)
        val params = findViewById<View>(R.id.statusBar).layoutParams
        params.height = statusHeight
        findViewById<View>(R.id.statusBar).layoutParams = params

        // 获取类型
        type = intent.getIntExtra("type", 0)

        val content = intent.getStringExtra("content") ?: ""
        findViewById<EditText>(R.id.edContent).setText(content)
        // This check uses isNotBlank, but the watcher uses isEmpty. Whitespace-only prefilled text
        // leaves the action in its layout state until the first edit, which then enables it.
        if (content.isNotBlank()) {
            setActionEnabled(true)
        }

        when (type) {
            // finish() does not end onCreate, so initListener still runs afterwards.
            0 -> {
                // 类型为空，非法打开，则finish，回退到之前界面
                finish()
            }
            1000 -> {
                findViewById<TextView>(R.id.tvTitle).text = "修改昵称"
                // Unlike type 1001, this counter ignores the prefilled text and shows "0/15" until
                // the first edit.
                findViewById<TextView>(R.id.tvNum).text = "0/15"
                findViewById<EditText>(R.id.edContent).hint = "请输入您的昵称"
                // The filter is installed after setText, so it limits later edits and does not
                // trim the prefilled content.
                findViewById<EditText>(R.id.edContent).filters = arrayOf(InputFilter.LengthFilter(15))
            }
            1001 -> {
                findViewById<TextView>(R.id.tvTitle).text = "内心独白"
                findViewById<TextView>(R.id.tvNum).text = "${content.length}/30"
                findViewById<EditText>(R.id.edContent).hint = "请输入您的内心独白，将在首页显示"
                findViewById<EditText>(R.id.edContent).filters = arrayOf(InputFilter.LengthFilter(30))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the soft keyboard hidden when the screen first opens.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        setContentView(R.layout.activity_edit_info)

        intent.getStringExtra("content")
        initView()
        // Attached after initView, so the setText there does not trigger the watcher.
        initListener()
        onInitComplete()
    }

    /**
     * Called last in onCreate. It is empty here.
     */
    fun onInitComplete() {
    }
}
