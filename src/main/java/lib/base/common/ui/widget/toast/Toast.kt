package lib.base.common.ui.widget.toast

import com.galleza.common.util.ToastUtils

/** Shows this text as a short toast. */
fun String?.toast() = ToastUtils.show(this)
