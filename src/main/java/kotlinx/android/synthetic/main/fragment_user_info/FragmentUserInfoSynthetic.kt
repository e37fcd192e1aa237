package kotlinx.android.synthetic.main.fragment_user_info

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.Guideline
import androidx.fragment.app.Fragment
import com.galleza.deep.R
import com.galleza.soulmatch.view.UserInfoView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView

// Views of layout/fragment_user_info.xml on a Fragment's view, as kotlin-android-extensions generated them.
val Fragment.userInfoAppBar: AppBarLayout get() = requireView().findViewById(R.id.userInfoAppBar)
val Fragment.userInfoToolBarLayout: CollapsingToolbarLayout
    get() = requireView().findViewById(R.id.userInfoToolBarLayout)
val Fragment.userProfileAvatar: SafetySimpleDraweeView get() = requireView().findViewById(R.id.userProfileAvatar)
val Fragment.titleMask: View get() = requireView().findViewById(R.id.titleMask)
val Fragment.userInfoGuideline: Guideline get() = requireView().findViewById(R.id.userInfoGuideline)
val Fragment.userInfoTitleBarBg: View get() = requireView().findViewById(R.id.userInfoTitleBarBg)
val Fragment.barBack: ImageView get() = requireView().findViewById(R.id.barBack)
val Fragment.barTitle: TextView get() = requireView().findViewById(R.id.barTitle)
val Fragment.userInfoMore: ImageView get() = requireView().findViewById(R.id.userInfoMore)
val Fragment.userInfoDivider: View get() = requireView().findViewById(R.id.userInfoDivider)
val Fragment.userInfoOther: LinearLayout get() = requireView().findViewById(R.id.userInfoOther)
val Fragment.llVideoChat: TextView get() = requireView().findViewById(R.id.llVideoChat)
val Fragment.userInfoLink: TextView get() = requireView().findViewById(R.id.userInfoLink)
val Fragment.userInfoMsg: TextView get() = requireView().findViewById(R.id.userInfoMsg)
val Fragment.userInfoItems: UserInfoView get() = requireView().findViewById(R.id.userInfoItems)
