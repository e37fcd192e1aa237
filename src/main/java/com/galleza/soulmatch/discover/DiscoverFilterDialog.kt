/*
 * Shows a bottom-sheet-style filter dialog where the user either picks one of two genders or looks
 * up a user by a numeric uid. Tapping a gender box updates both check boxes, reports the choice
 * through genderListener and closes the dialog. Typing in the uid field dims or brightens the
 * search button, and the keyboard search action is routed into that button's click. A valid
 * digit-only uid is passed to UserRepository.searchByUid, whose LiveData result either opens
 * UserInfoActivity or shows an inline error. The searching flag keeps a second request from
 * starting while one is pending.
 */
package com.galleza.soulmatch.discover

import android.app.Dialog
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Space
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.galleza.deep.R
import com.galleza.soulmatch.UserInfoActivity
import com.galleza.soulmatch.formatLog
import com.galleza.soulmatch.view.BottomBaseDialog
import com.galleza.soulmatch.view.TimelineTitleBar

import com.galleza.common.util.hideKeyboard

import com.galleza.common.util.bindToView as bindViewLifecycle
import infra.app.core.user.UserRepository
import com.galleza.common.util.ScreenUtil
import com.galleza.common.util.Logger2
import com.galleza.common.util.StatusBarUtil
import com.galleza.common.util.isFastDoubleClick

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import kotlin.math.max
import kotlin.math.min

/**
 * Filter dialog: pick a gender or search a user by numeric uid.
 */
class DiscoverFilterDialog(activity: FragmentActivity) : BottomBaseDialog(activity), TextWatcher, TextView.OnEditorActionListener {
  /**
   * These views are looked up lazily on first access, so they must only be used after setupContent
   * has inflated the layout.
   */
  private val titleBar: TimelineTitleBar by lazy { parent.findViewById<TimelineTitleBar>(R.id.titleBar) }
  private val checkFemale: CheckBox by lazy { parent.findViewById<CheckBox>(R.id.checkFemale) }
  private val checkMale: CheckBox by lazy { parent.findViewById<CheckBox>(R.id.checkMale) }
  private val searchUid: EditText by lazy { parent.findViewById<EditText>(R.id.searchUid) }
  private val searchButton: TextView by lazy { parent.findViewById<TextView>(R.id.searchButton) }
  private val searchError: TextView by lazy { parent.findViewById<TextView>(R.id.searchError) }
  /**
   * Set when a lookup starts and cleared when its LiveData delivers, so repeat taps during a
   * pending search are ignored.
   */
  private var searching: Boolean = false
  /**
   * Read once in setupContent to set the initial check state. The default 2 matches neither branch
   * of setGender, so both boxes start unchecked.
   */
  var selectedGender: Int = 2
  var genderListener: ((Int) -> Unit)? = null

  override fun afterTextChanged(s: Editable?) {
    val text = s?.toString() ?: ""
    // Empty input shows the button at half opacity as a hint. The click handler still runs and
    // does its own validation.
    searchButton.alpha = if (text.isEmpty()) .5f else 1f
  }

  override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

  override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

  override fun setupContent(parent: FrameLayout) {
    // The status-bar Space is given a height equal to the status bar, so the content starts below
    // it.
    View.inflate(parent.context, R.layout.dialog_discover_filter, parent)
        .findViewById<Space>(R.id.statusBarSpace).layoutParams =
        ConstraintLayout.LayoutParams(0, StatusBarUtil.getStatusBarHeight(requireContext()))

    titleBar.setLeftClick {
      if (it.isFastDoubleClick()) return@setLeftClick
      dismissIfCancelable()
    }

    parent.setOnClickListener {
      if (it.isFastDoubleClick()) return@setOnClickListener
      GlobalScope.launch(Dispatchers.Main) {
        searchUid.hideKeyboard()
      }.bindViewLifecycle(it)
    }

    // Must come after inflation because it touches the lazily found check boxes.
    setGender(selectedGender)

    checkFemale.setOnClickListener {
      if (it.isFastDoubleClick()) return@setOnClickListener
      GlobalScope.launch(Dispatchers.Main) {
        // The CheckBox has already toggled itself on the click. setGender forces the final state,
        // so tapping an already checked box leaves it checked rather than clearing it.
        setGender(0)
        genderListener?.invoke(0)
        dismissIfCancelable()
      }.bindViewLifecycle(it)
    }
    checkMale.setOnClickListener {
      if (it.isFastDoubleClick()) return@setOnClickListener
      GlobalScope.launch(Dispatchers.Main) {
        setGender(1)
        genderListener?.invoke(1)
        dismissIfCancelable()
      }.bindViewLifecycle(it)
    }

    searchUid.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH)
    searchUid.setOnEditorActionListener(this)
    searchUid.addTextChangedListener(this)

    searchButton.alpha = .5f
    searchButton.setOnClickListener {
      if (it.isFastDoubleClick()) return@setOnClickListener
      GlobalScope.launch(Dispatchers.Main) {
        val input = searchUid.text.toString()
        // Blank or non-digit input such as "12a" stops here silently, without showing an error.
        if (input.isBlank() || !TextUtils.isDigitsOnly(input))
          return@launch
        searchUid.hideKeyboard()
        searchUser(input)
      }.bindViewLifecycle(it)
    }
  }

  override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
    Logger2.d("SearchUserDialog.OnEditorAction():$actionId, $event")
    when (actionId) {
      EditorInfo.IME_ACTION_SEARCH -> {
        // Reusing the button's click handler keeps validation and the double-click guard in one
        // place.
        searchButton.performClick()
      }
    }
    // Returning true for every action id consumes all editor actions, not only search.
    return true
  }

  override fun configureWindow(dialog: Dialog) {
    dialog.window?.run {
      this.decorView.setPadding(0, 0, 0, 0)
      this.setDimAmount(0.0f)
      this.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
      this.attributes = this.attributes.apply {
        gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        height = ViewGroup.LayoutParams.MATCH_PARENT
        val screenWidth = ScreenUtil.getScreenWidth(this@run.context)
        val screenHeight = ScreenUtil.getScreenHeight(this@run.context)
        // Taking min and max makes the window portrait-shaped in either orientation. For example,
        // a 1920x1080 screen gives width 1080 and height 1920. This assignment overrides the
        // MATCH_PARENT height set above.
        width = min(screenWidth, screenHeight)
        height = max(screenWidth, screenHeight)
      }
    }
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  override fun createHideAnimation() = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_right_out)

  override fun createShowAnimation() = AnimationUtils.loadAnimation(hostActivity, R.anim.slide_right_in)

  private fun setGender(gender: Int) {
    when (gender) {
      0 -> {
        checkFemale.isChecked = true
        checkMale.isChecked = false
      }
      1 -> {
        checkFemale.isChecked = false
        checkMale.isChecked = true
      }
    }
  }

  private fun searchUser(input: String) {
    // The digit check is repeated here so the method holds up even when it is called from
    // somewhere other than the button.
    if (searching) return
    if (input.isNotBlank() && TextUtils.isDigitsOnly(input)) {
      searching = true
      UserRepository.searchByUid(input).observe(viewLifecycleOwner, Observer { result ->
        searching = false
        Logger2.d(formatLog("searchUserResult():$result"))
        // A null result means no user matched. The error text is shown in place and the dialog
        // stays open.
        if (result == null) showSearchError("搜索用户不存在")
        else {
          // Clearing with an empty string still leaves the view visible, just with no text.
          showSearchError("")
          UserInfoActivity.Builder(hostActivity, result.id).start()
        }
      })
    }
  }

  private fun showSearchError(message: String) {
    searchError.text = message
    searchError.visibility = View.VISIBLE
  }

  /**
   * Touches outside the content do not close the dialog. Only the title bar's left action or a
   * gender pick does.
   */
  override fun isTouchOutsideDismissible() = false
}
