package kotlinx.android.synthetic.main.dialog_select

import androidx.fragment.app.Fragment
import com.galleza.deep.R
import com.quavatro.ingkee.common.widget.datepicker.WheelPicker

// Views of layout/dialog_select.xml on a Fragment's view, as kotlin-android-extensions generated them.
val Fragment.wheelPicker: WheelPicker<*> get() = requireView().findViewById(R.id.wheelPicker)
