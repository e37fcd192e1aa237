package com.galleza.soulmatch

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.galleza.common.util.CoroutineViewBinder
import app.base.common.track.RecTracker
import app.base.common.track.TrackTypes
import com.galleza.common.util.ViewClickUtils
import com.galleza.soulmatch.track.PostBasic
import com.galleza.soulmatch.track.PostPresentTrack
import com.galleza.soulmatch.viewmodel.TimelineViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TimelineFragment : Fragment() {

    companion object {
        private const val SCENE_REC = "dynaRecommend"
    }

    private object ParentViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory = ParentViewModelFactory()
    }

    private class ParentViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // This factory never creates a model: any lookup that falls back to it throws, so the
            // parent view model must already be in the store before it is requested.
            throw IllegalStateException("parentViewModel does not init")
        }
    }

    private object TimelineViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory = TimelineViewModelFactory()
    }

    private class TimelineViewModelFactory : ViewModelProvider.Factory {
        /**
         * A new TimelineViewModel is returned whatever class is asked for, so the unchecked cast
         * holds only when T is TimelineViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TimelineViewModel() as T
    }

    private inner class InitPostClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // Taps that ViewClickUtils reports as too fast return before any dialog work starts.
            if (ViewClickUtils.isFastClick(v)) {
                return
            }
            val job =
                GlobalScope.launch(Dispatchers.Main) {
                    // A detached fragment has no activity, so nothing is shown.
                    activity?.let {
                        bottomDialog = MediaPickDialog(it) { mediaList, type ->
                            activity?.let { activity ->
                                TimelinePostDialog(activity) { }.apply {
                                    setMedia(mediaList, type)
                                }.show()
                            }
                        }
                        bottomDialog?.run {
                            show()
                        }
                    }
                }

            CoroutineViewBinder.bind(job, v)
        }
    }

    private fun presentTrack(scope: CoroutineScope, scene: String, list: List<TimelineItem>) {
        // Runs on IO. Every item goes into one PostPresentTrack, which is sent once after the
        // loop.
        scope.launch(Dispatchers.IO) {
            try {
                val track = PostPresentTrack(scene)
                for (item in list) {
                    track.list.add(PostBasic(item.postId, item.postType.toString()))

                    // Only the recommendation scene also reports each item to RecTracker.
                    if (scene == SCENE_REC) {
                        RecTracker.track(
                            "momentsRec",
                            item.postId,
                            item.uid,
                            TrackTypes.nameOf(item.postType),
                            item.token,
                            item.position
                        )
                    }
                }

                track.send()
            } catch (ignore: Exception) {
            }
            // back on the main thread once the track has been sent
            scope.launch(Dispatchers.Main) {
            }
        }
    }
}
