package com.galleza.common.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The app's bottom sheet: a column of menu items with a cancel button below them. */
object IkBottomSheetDialog {

    /** A menu item: its text and, if given, its text colour. */
    class MenuItem @JvmOverloads constructor(val text: String, val color: Int? = null)

    interface OnMenuItemClickListener {
        fun onMenuItemClick(di: DialogInterface?, position: Int)
    }

    interface OnItemClickListener {
        fun onItemClick(di: DialogInterface?, which: Int)
    }

    open class MenuBuilder(private val context: Context) {
        private var menus: List<MenuItem> = emptyList()
        private var onMenu: ((DialogInterface, View, Int) -> Unit)? = null
        private var cancel: MenuItem? = null
        private var onCancel: DialogInterface.OnClickListener? = null

        /** The items; a tap gives [listener] the sheet and the item's position, then closes the sheet. */
        fun setMenus(menus: List<MenuItem>, listener: OnMenuItemClickListener) =
            setMenus(menus) { dialog, _, position -> listener.onMenuItemClick(dialog, position) }

        protected fun setMenus(menus: List<MenuItem>, onMenu: (DialogInterface, View, Int) -> Unit) = apply {
            this.menus = menus
            this.onMenu = onMenu
        }

        /** The cancel button: it closes the sheet after [listener] (which gets BUTTON_NEGATIVE). */
        fun setCancelButton(text: String, listener: DialogInterface.OnClickListener?) = apply {
            cancel = MenuItem(text)
            onCancel = listener
        }

        fun setCancelButton(text: String, color: Int, listener: DialogInterface.OnClickListener?) = apply {
            cancel = MenuItem(text, color)
            onCancel = listener
        }

        fun create(): Dialog {
            val dialog = BottomSheetDialog(context)
            val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            menus.forEachIndexed { position, item ->
                column.addView(row(item) {
                    onMenu?.invoke(dialog, it, position)
                    dialog.dismiss()
                })
            }
            cancel?.let { item ->
                column.addView(row(item) {
                    onCancel?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)
                    dialog.dismiss()
                })
            }
            dialog.setContentView(column)
            return dialog
        }

        fun build(): Dialog = create()

        private fun row(item: MenuItem, onClick: (View) -> Unit) = TextView(context).apply {
            text = item.text
            item.color?.let { setTextColor(it) }
            gravity = Gravity.CENTER
            textSize = 16f
            minHeight = (52 * resources.displayMetrics.density).toInt()
            setOnClickListener(onClick)
        }
    }

    /** The same sheet with plain text items. */
    class MenuTitleBuilder(context: Context) : MenuBuilder(context) {
        /** A tap gives [onItem] the sheet and the item's index. */
        fun setMenuItems(items: List<String>, onItem: (DialogInterface, Int) -> Unit) =
            setMenus(items.map { MenuItem(it) }) { dialog, _, index -> onItem(dialog, index) }

        /** A tap gives [onItem] the sheet, the item's view, its index and its id (the index). */
        fun setItems(items: List<CharSequence>, onItem: (DialogInterface, View, Int, Long) -> Unit) =
            setMenus(items.map { MenuItem(it.toString()) }) { dialog, view, index -> onItem(dialog, view, index, index.toLong()) }
    }
}
