/*
 * Hosts a user's profile pages in a navigation host, driven by a view model built from the
 * launching intent's user id, action id and optional extra parameter. onCreate rejects a missing
 * or non-positive user id and creates the view model before inflating the layout. For action 1 it
 * swaps in a different navigation graph, and it may upload a view-tracking event. Callers launch
 * it through Builder, which can attach a callback that the activity fires through a ResultReceiver
 * each time it stops. The view model is also exposed to other components through
 * UserInfoViewModelOwner.
 */
package com.galleza.soulmatch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.Navigation
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.track.UserInfoTrack
import com.galleza.soulmatch.viewmodel.UserInfoViewModel
import com.quavatro.ingkee.common.widget.webkit.SoulmatchResultReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sdk.feature.common.NavInflaterHelper
import sdk.feature.common.owner.UserInfoViewModelOwner
import com.galleza.common.util.Logger2

class UserInfoActivity : BaseActivity(), UserInfoViewModelOwner {

    /**
     * Defaults to 0 when the extra is missing, which onCreate treats as invalid.
     */
    // Named apart on the JVM: Context has a hidden getUserId() of its own.
    private val userId: Int @JvmName("profileUserId") get() = intent.getIntExtra("user_id", 0)
    /**
     * These getters re-read the intent on every access rather than caching a value. A missing
     * extra gives 0 or null.
     */
    private val actionId: Int get() = intent.getIntExtra("action_id", 0)
    private val extraParam: MiddleGroundParam? get() = intent.getParcelableExtra("extra_param")
    private val resultReceiver: ResultReceiver? get() = intent.getParcelableExtra("result")

    /**
     * Assigned only in onCreate, once the user id passes the check; reading it before then throws.
     */
    lateinit var viewModel: UserInfoViewModel
    override fun getUserInfoViewModel(): UserInfoViewModel {
        return viewModel
    }

    override fun isStatusBarColorTransparent(): Boolean {
        return true
    }

    override fun finish() {
        Logger2.d(buildLogMessage("finish()"))
        super.finish()
    }

    override fun onBackPressed() {
        Logger2.d(buildLogMessage("onBackPressed()"))
        // Action 1 closes the whole activity at once; any other action takes the default back
        // handling.
        if (viewModel.actionId == 1) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (userId <= 0) {
            finish()
            return
        }

        // The factory feeds the intent values into the constructor. The provider reuses an
        // instance already held in viewModelStore, so after recreation the factory is not called
        // again.
        viewModel = ViewModelProvider(viewModelStore, object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return UserInfoViewModel(userId, actionId, extraParam) as T
            }
        }).get(UserInfoViewModel::class.java)

        // After the view model: the layout's nav host makes the profile page, which reads it, as it inflates.
        setContentView(R.layout.activity_user_info)

        // For action 1, the layout's graph is replaced with one built by NavInflaterHelper.
        if (actionId == 1) {
            val navGraph = NavInflaterHelper.createGraph()
            Navigation.findNavController(this, R.id.userInfoNavHost).setGraph(navGraph)
        }

        uploadWatchOtherData()

    }

    /**
     * Runs only when the view model marks this as watching another user. The track is sent off the
     * main thread, and any exception from it is swallowed.
     */
    fun uploadWatchOtherData() {
        if (viewModel.isWatchOther) {
            val scope = GlobalScope
            scope.launch(Dispatchers.IO) {
                try {
                    UserInfoTrack(viewModel.userId.toString()).send()
                } catch (ignore: Exception) {
                }
                // empty callback back on the main thread once the upload is done
                scope.launch(Dispatchers.Main) {
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()

        // Reports code -1 with an empty bundle to the caller's callback, if one was passed. Since
        // this runs on every stop, the callback can fire more than once.
        resultReceiver?.send(-1, Bundle.EMPTY)
    }

    /**
     * The default user id of 0 is rejected by onCreate, so a real id must be passed.
     */
    class Builder(private val context: Context,
                  private val userId: Int = 0,
                  private val actionId: Int = 0,
                  private val param: MiddleGroundParam? = null) {
        fun start(callback: ((Int, Bundle?) -> Unit)? = null) {
            val intent = Intent(context, UserInfoActivity::class.java).apply {
                putExtra("user_id", userId)
                putExtra("action_id", actionId)
                if (param != null) {
                    putExtra("extra_param", param)
                }
                if (callback != null) {
                    // The callback is wrapped in a receiver sent as the result extra, which onStop
                    // later fires.
                    val receiver = SoulmatchResultReceiver(callback)
                    putExtra("result", receiver)
                }
                // a non-Activity context needs a new task
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Any exception from startActivity is caught and dropped, so a failed launch does
            // nothing.
            try {
                context.startActivity(intent)
            } catch (e: Exception) {
            }
        }
    }

}
