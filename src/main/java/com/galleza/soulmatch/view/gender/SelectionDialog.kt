/*
 * Bottom dialog for picking a gender filter from three check boxes and returning it with a timbre
 * value. The boxes behave as a single choice: every click goes through updateGender, which stores
 * the codes and checks and whitens only the matching box. Confirm passes the stored gender and
 * timbre, plus the dialog itself, to the callback set with setOnConfirm.
 */
package com.galleza.soulmatch.view.gender

import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.galleza.deep.R
import com.galleza.soulmatch.view.BottomBaseDialog

class SelectionDialog(
    context: FragmentActivity,
    private val defaultGender: Int,
    private val defaultTimbre: Int
) : BottomBaseDialog(context), View.OnClickListener {

    private var onConfirm: ((Int, Int, SelectionDialog) -> Unit)? = null
    private var gender: Int = 0
    private var timbre: Int = 0

    /**
     * Codes map 2 to the unlimited box, 0 to female and 1 to male. Any other gender value leaves
     * all three boxes unchecked and grey.
     */
    fun updateGender(gender: Int, timbre: Int) {
        this.gender = gender
        this.timbre = timbre

        val unSelectColor = Color.parseColor("#434366")

        val gColor2 = if (this.gender == 2) Color.WHITE else unSelectColor
        parent.findViewById<CheckBox>(R.id.mCbGenderUnlimited).setTextColor(gColor2)
        parent.findViewById<CheckBox>(R.id.mCbGenderUnlimited).isChecked = this.gender == 2

        val gColor0 = if (this.gender == 0) Color.WHITE else unSelectColor
        parent.findViewById<CheckBox>(R.id.mCbGenderFemale).setTextColor(gColor0)
        parent.findViewById<CheckBox>(R.id.mCbGenderFemale).isChecked = this.gender == 0

        val gColor1 = if (this.gender == 1) Color.WHITE else unSelectColor
        parent.findViewById<CheckBox>(R.id.mCbGenderMale).setTextColor(gColor1)
        parent.findViewById<CheckBox>(R.id.mCbGenderMale).isChecked = this.gender == 1
    }


    fun setOnConfirm(onConfirm: ((Int, Int, SelectionDialog) -> Unit)?) {
        this.onConfirm = onConfirm
    }

    override fun setupContent(parent: FrameLayout) {
        View.inflate(parent.context, R.layout.dialog_selection, parent)
        // Runs after inflation because updateGender looks the boxes up in parent.
        updateGender(defaultGender, defaultTimbre)
        parent.findViewById<TextView>(R.id.mBtnConfirm).setOnClickListener(this)
        parent.findViewById<CheckBox>(R.id.mCbGenderUnlimited).setOnClickListener(this)
        parent.findViewById<CheckBox>(R.id.mCbGenderMale).setOnClickListener(this)
        parent.findViewById<CheckBox>(R.id.mCbGenderFemale).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v) {
            view?.findViewById<TextView>(R.id.mBtnConfirm) -> {
                // The dialog does not dismiss itself here; the callback receives it and can do so.
                onConfirm?.invoke(this.gender, this.timbre, this)
            }
            view?.findViewById<CheckBox>(R.id.mCbGenderUnlimited) -> {
                // Every gender click resets timbre to 0, so only defaultTimbre can carry a nonzero
                // value, and only until the first click.
                updateGender(2, 0)
            }
            view?.findViewById<CheckBox>(R.id.mCbGenderFemale) -> {
                updateGender(0, 0)
            }
            view?.findViewById<CheckBox>(R.id.mCbGenderMale) -> {
                updateGender(1, 0)
            }
        }
    }
}
