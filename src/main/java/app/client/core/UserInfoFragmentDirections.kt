package app.client.core

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.galleza.deep.R

/** The profile page's navigation actions (nav_user_info.xml), as safe-args would write them. */
object UserInfoFragmentDirections {
    /** Own profile: "more" opens the editor on the nickname. */
    fun actionUserInfoMore(): NavDirections = ActionOnlyNavDirections(R.id.actionUserInfoMore)
}
