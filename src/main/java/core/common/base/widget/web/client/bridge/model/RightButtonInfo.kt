package core.common.base.widget.web.client.bridge.model

/** The title bar's right button a page asks for: [Button.type] 0 text, 1 image. */
class RightButtonInfo(val button: Button = Button()) {
    class Button(val type: Int = -1, val text: String = "")
}
