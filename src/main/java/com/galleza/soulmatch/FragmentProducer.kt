/*
 * Supplies the same fragment it was built with on every call.
 */
package com.galleza.soulmatch

import androidx.fragment.app.Fragment

class FragmentProducer(private val fragment: Fragment) : Function0<Fragment> {
    override operator fun invoke(): Fragment = fragment
}
