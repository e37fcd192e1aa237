package app.front.core.invite

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/** The invite code the user came with, if any; the profile form fills it in and locks it. */
object InviteCodeManager {
    private val code = MutableLiveData<String>()

    fun inviteCode(): LiveData<String> = code
}
