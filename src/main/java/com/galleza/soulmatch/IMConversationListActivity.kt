/*
 * Base screen for conversation lists: onCreate sets the subclass layout, then wires the title bar,
 * the pull-to-refresh layout and the recycler view, in that order. Subclasses supply layoutId and
 * the refresh and load-more handlers, which the refresh layout calls. The lateinit fields are set
 * by the init steps run from onCreate, so reading them before onCreate throws.
 */
package com.galleza.soulmatch

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.deep.R
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.view.MessageTitleBar
import com.quavatro.ingkee.base.ui.recycleview.SafeLinearLayoutManager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout

abstract class IMConversationListActivity : BaseActivity() {
    lateinit var mRecyclerView: RecyclerView
    lateinit var mRefreshLayout: SmartRefreshLayout
    var titleBar: MessageTitleBar? = null
    lateinit var mLinearLayoutManager: LinearLayoutManager
    val recyclerView: RecyclerView get() = mRecyclerView
    val refreshLayout: SmartRefreshLayout get() = mRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setContentView must run before the init steps, because each of them looks up its views
        // by id in this layout.
        setContentView(layoutId)

        initBar()
        initRefreshLayout()
        initRecyclerView()
    }


    abstract fun onLoadMore(refresh: RefreshLayout)

    abstract fun onRefresh(refresh: RefreshLayout)

    abstract val layoutId: Int

    open fun finishActivity() {
        finish()
    }

    fun initBar() {
        titleBar = findViewById(R.id.titleBar)
        titleBar?.setLeftClick { finishActivity() }
    }

    open fun initRefreshLayout() {
        mRefreshLayout = findViewById(R.id.message_list_smartrefreshlayout)
        // The method references pass refresh and load-more events straight to the abstract
        // handlers.
        mRefreshLayout.setOnRefreshListener(::onRefresh)
        mRefreshLayout.setOnLoadMoreListener(::onLoadMore)
    }

    fun showEmptyView() {
        findViewById<View>(R.id.message_list_empty_view)?.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        // INVISIBLE hides the empty view but keeps its space in the layout, unlike GONE.
        findViewById<View>(R.id.message_list_empty_view)?.visibility = View.INVISIBLE
    }

    open fun initRecyclerView() {
        mRecyclerView = findViewById(R.id.message_list_recyclerview)
        mLinearLayoutManager =
                    SafeLinearLayoutManager(baseContext)
        mRecyclerView.layoutManager = mLinearLayoutManager
    }
}
