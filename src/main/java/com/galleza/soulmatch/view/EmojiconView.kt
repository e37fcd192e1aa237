/*
 * Builds a fixed grid of emoji keys and a final backspace key at construction, and passes each tap
 * to whichever listener was set last; while a listener is unset, its taps do nothing. The
 * companion helpers apply those events to an EditText: input replaces the selection with the
 * emoji, and backspace sends a delete key event.
 */
package com.galleza.soulmatch.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import android.widget.GridLayout
import android.widget.TextView
import com.quavatro.ingkee.common.widget.emoji.model.Emojicon

/** The emoji panel: a grid of emoji and a backspace key, reported to its listeners. */
class EmojiconView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : GridLayout(context, attrs) {
    interface OnEmojiconClickedListener {
        fun onEmojiconClicked(emojicon: Emojicon)
    }

    interface OnEmojiconBackspaceClickedListener {
        fun onEmojiconBackspaceClicked()
    }

    private var clicked: OnEmojiconClickedListener? = null
    private var backspace: OnEmojiconBackspaceClickedListener? = null

    init {
        // Eight columns: the sixteen emoji fill two rows, and the backspace key starts a third.
        columnCount = 8
        EMOJI.forEach { emoji ->
            addView(TextView(context).apply {
                text = emoji
                textSize = 24f
                // The listener is read when the key is tapped, so a listener set after
                // construction still takes effect.
                setOnClickListener { clicked?.onEmojiconClicked(Emojicon(emoji)) }
            })
        }
        addView(TextView(context).apply {
            text = "⌫"
            textSize = 24f
            setOnClickListener { backspace?.onEmojiconBackspaceClicked() }
        })
    }

    fun setOnEmojiconClickedListener(listener: OnEmojiconClickedListener) {
        clicked = listener
    }

    fun setOnEmojiconBackspaceClickedListener(listener: OnEmojiconBackspaceClickedListener) {
        backspace = listener
    }

    companion object {
        private val EMOJI = listOf("😀", "😂", "😍", "😘", "😊", "😭", "😡", "👍", "🌹", "❤️", "🎉", "😳", "🤔", "😴", "👏", "🙏")

        /** Deletes the character before the cursor of [editText], as its backspace key would. */
        fun backspace(editText: EditText) {
            editText.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        }

        /** Types [emojicon] at the cursor of [editText], over its selection. */
        fun input(editText: EditText, emojicon: Emojicon) {
            // An EditText reports -1 for a selection end when it has no cursor; clamping to 0
            // inserts at the start instead.
            val start = maxOf(editText.selectionStart, 0)
            val end = maxOf(editText.selectionEnd, 0)
            // Ordering the two ends also handles a selection made backwards.
            editText.text.replace(minOf(start, end), maxOf(start, end), emojicon.emoji)
        }
    }
}
