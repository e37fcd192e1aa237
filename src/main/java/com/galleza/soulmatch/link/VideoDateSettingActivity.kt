/*
 * Hosts the date settings screens in a NavHostFragment whose graph is built in code. The settings
 * fragment is the start destination, and the clause fragment is a second destination reached by
 * its id.
 */
package com.galleza.soulmatch.link

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity

/** The date settings: [com.galleza.soulmatch.link.fragment.VideoDateSettingFragment], after the clause page on first use. */
class VideoDateSettingActivity : BaseActivity() {

    class Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, VideoDateSettingActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_date_setting)
        // The layout must hold a NavHostFragment at this id, or the cast throws.
        val controller = (supportFragmentManager.findFragmentById(R.id.videoDateSettingNavHost) as NavHostFragment).navController
        val fragments = controller.navigatorProvider.getNavigator(FragmentNavigator::class.java)
        controller.graph = NavGraph(controller.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            addDestination(fragments.createDestination().apply {
                id = R.id.videoDateSettingFragment
                // Destinations are named by a class-name string, so renaming or moving a fragment
                // fails only at runtime.
                className = "com.galleza.soulmatch.link.fragment.VideoDateSettingFragment"
            })
            addDestination(fragments.createDestination().apply {
                id = R.id.videoDateAppointment
                className = "com.galleza.soulmatch.link.fragment.VideoDateAppointmentFragment"
            })
            // This is set inside apply, so the start is in place before the graph reaches the
            // controller.
            startDestination = R.id.videoDateSettingFragment
        }
    }
}
