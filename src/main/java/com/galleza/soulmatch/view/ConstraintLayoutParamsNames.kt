package com.galleza.soulmatch.view

import androidx.constraintlayout.widget.ConstraintLayout

// Members of the real ConstraintLayout.LayoutParams, called by their shrunk names in this package.

/** ConstraintLayout.LayoutParams.verticalBias */
var ConstraintLayout.LayoutParams.A: Float
    get() = verticalBias
    set(value) {
        verticalBias = value
    }
