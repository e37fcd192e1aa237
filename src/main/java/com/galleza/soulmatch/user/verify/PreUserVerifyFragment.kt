/*
 * Shows the verification intro page and moves the flow on when the user taps start. The page does
 * not navigate by itself: it writes the next stage into a model shared through the activity, and
 * whatever observes that stage changes the page.
 */
package com.galleza.soulmatch.user.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galleza.common.util.ViewModelHelper
import com.galleza.soulmatch.R
import com.galleza.soulmatch.base.BaseFragment

/** The first stage of the verification: what it is; "start" moves on to the input stage. */
class PreUserVerifyFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(com.galleza.deep.R.layout.fragment_user_verify_pre, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The model is looked up on the hosting activity, not on this fragment, so the stage
        // written here is the one the other stage pages of the same activity read.
        val model = ViewModelHelper.of(requireActivity()).get(UserVerifyModel::class.java)
        // Stage 2 is the input stage; only the stage value changes here.
        view.findViewById<TextView>(R.id.verifyStart).setOnClickListener { model.stage.value = 2 }
    }
}
