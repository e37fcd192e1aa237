/*
 * Base for settings screens. onCreate inflates the subclass layout, then initBar looks up
 * titleBar, so both the left button and a back press go through exitPage.
 */
package com.galleza.soulmatch

import android.os.Bundle

import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity

abstract class BaseSettingActivity : BaseActivity() {

    var titleBar: UserSettingBar? = null
        private set

    override fun onBackPressed() {
        super.onBackPressed()
        exitPage()
    }

    abstract fun getLayoutId(): Int

    open fun initBar() {
        titleBar = findViewById(R.id.titleBar)
        titleBar?.setLeftClick {
            exitPage()
        }
    }

    open fun exitPage() {
        finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initBar, or findViewById cannot find titleBar.
        setContentView(getLayoutId())
        initBar()
    }
}
