package core.common.base.widget.web.client

import core.common.base.widget.web.client.bridge.model.RightButtonInfo

/** What a page asks of its holder through the web view's bridge. */
interface JsListener {
    fun jsClosePage()

    fun setRightButton(info: RightButtonInfo)
}
