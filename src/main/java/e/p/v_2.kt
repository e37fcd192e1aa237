package e.p

import androidx.lifecycle.Observer

/** androidx.lifecycle.Observer under its shrunk name: `h` = onChanged. */
fun interface v_2<T> : Observer<T> {
    fun h(t: T?)

    override fun onChanged(t: T?) = h(t)
}
