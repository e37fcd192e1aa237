package lib.app.core.evaluate

import android.content.Context
import android.view.View
import com.google.android.material.chip.Chip

/** Makes the checkable tag chips of the evaluation pages, each with an id of its own. */
object ChipFactory {
    fun create(context: Context): Chip = Chip(context).apply {
        id = View.generateViewId()
        isCheckable = true
    }
}
