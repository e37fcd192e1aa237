/*
 * Holds the face-capture stage of the verification. It only inflates its layout and adds no
 * behaviour of its own.
 */
package com.galleza.soulmatch.user.verify

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.galleza.soulmatch.base.BaseFragment

/** The input stage of the verification: the face capture. */
class UserVerifyInputFragment : BaseFragment() {

    /**
     * The view is not attached here; the container attaches it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(com.galleza.deep.R.layout.fragment_user_verify_input, container, false)
}
