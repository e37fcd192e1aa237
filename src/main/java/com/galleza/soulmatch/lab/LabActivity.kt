package com.galleza.soulmatch.lab

import com.galleza.soulmatch.base.BaseActivity

/** The debug packages' lab screen, opened from the settings title bar; it holds no experiments yet. */
class LabActivity : BaseActivity()
