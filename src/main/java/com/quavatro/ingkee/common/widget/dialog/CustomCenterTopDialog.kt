package com.quavatro.ingkee.common.widget.dialog

import android.app.Dialog
import android.content.Context

/** A dialog in the given theme (the guide prompts' `guide_topShowDialog`: no title, dimmed, in the screen's middle). */
open class CustomCenterTopDialog(context: Context, themeResId: Int) : Dialog(context, themeResId)
