package app.feature.common.check

import android.app.Activity
import android.net.Uri
import androidx.lifecycle.MutableLiveData

/**
 * A step of the launch check chain that RouterComponent runs before it opens a link. [doCheck] gives [nextFlag]
 * false to go on with the next step, or true to stop: it opened a screen, which takes [uri] on and continues the
 * chain later, or it failed.
 */
abstract class CheckModule {
    abstract fun doCheck(activity: Activity, nextFlag: MutableLiveData<Boolean>, uri: Uri?)
}
