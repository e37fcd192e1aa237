package sdk.feature.common.owner

import com.galleza.soulmatch.viewmodel.UserInfoViewModel

/** A screen that holds the profile's [UserInfoViewModel] for its pages. */
interface UserInfoViewModelOwner {
    fun getUserInfoViewModel(): UserInfoViewModel
}
