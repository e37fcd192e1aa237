/*
 * Shows the date clause text loaded through the activity-scoped settings view model. Agreeing
 * records the agreement there and pops back to the previous destination.
 */
package com.galleza.soulmatch.link.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseFragment
import com.galleza.soulmatch.link.viewmodel.VideoDateSettingViewModel

/** The date clause, shown before the settings until it is agreed to; agreeing goes back to the settings. */
class VideoDateAppointmentFragment : BaseFragment() {
    /**
     * Activity-scoped, so the agreement recorded on tap lands in the same instance the activity's
     * other fragments get.
     */
    private val viewModel by activityViewModels<VideoDateSettingViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_video_date_appointment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val clause = view.findViewById<TextView>(R.id.videoDateClause)
        // Bound to the view's lifecycle, so a text that arrives after the view is gone is not
        // applied; each new view requests the clause again.
        viewModel.reqVideoAppointment().observe(viewLifecycleOwner) { clause.text = it }
        view.findViewById<TextView>(R.id.videoDateClauseAgree).setOnClickListener {
            viewModel.markSubmitAppointment()
            findNavController().popBackStack()
        }
    }
}
