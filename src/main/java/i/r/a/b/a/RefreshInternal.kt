package i.r.a.b.a

import com.scwang.smart.refresh.layout.api.RefreshComponent
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState

/**
 * SmartRefreshLayout v1's RefreshInternal (the base of [g_2] header and [f_2] footer) with its
 * shrunk member names, as a v2 RefreshComponent: each v2 callback calls the v1 member.
 */
interface RefreshInternal : RefreshComponent {
    /** onStateChanged */
    fun a(refreshLayout: j_2?, oldState: RefreshState?, newState: RefreshState?)

    /** onInitialized */
    fun w(kernel: i_2, height: Int, maxDragHeight: Int)

    /** onPulling: moved while the finger drags */
    fun t(percent: Float, offset: Int, height: Int, maxDragHeight: Int)

    /** onReleasing: moved after the finger let go */
    fun z(percent: Float, offset: Int, height: Int, maxDragHeight: Int)

    /** onReleased */
    fun o(refreshLayout: j_2?, height: Int, maxDragHeight: Int)

    /** onStartAnimator */
    fun b(refreshLayout: j_2, height: Int, maxDragHeight: Int)

    /** onFinish: returns the delay before the finish animation */
    fun m(refreshLayout: j_2, success: Boolean): Int

    /** onHorizontalDrag */
    fun k(percentX: Float, offsetX: Int, offsetMax: Int)

    /** isSupportHorizontalDrag */
    fun n(): Boolean

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) =
        a(refreshLayout, oldState, newState)

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) = w(kernel, height, maxDragHeight)

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) =
        if (isDragging) t(percent, offset, height, maxDragHeight) else z(percent, offset, height, maxDragHeight)

    override fun onReleased(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) = o(refreshLayout, height, maxDragHeight)

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) =
        b(refreshLayout, height, maxDragHeight)

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean) = m(refreshLayout, success)

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) = k(percentX, offsetX, offsetMax)

    override fun isSupportHorizontalDrag() = n()

    /** v1 had no auto-open: it is refused. */
    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean) = false
}
