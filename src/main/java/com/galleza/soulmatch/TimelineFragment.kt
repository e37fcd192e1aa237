/*
 * Shows two post feeds on a ViewPager, recommend at page 0 and follow at page 1, each a
 * RecyclerView over its own TimelineAdapter, and a post button that opens a media picker leading
 * to a post dialog. Page changes recolour the tab labels and ask the TimelineViewModel to load
 * that page's feed, while onTabSelected and refreshPage load whichever page is shown. Each feed's
 * LiveData replaces its adapter's whole list, then the shown posts are reported for tracking off
 * the main thread. The adapter index, the pager position and the tab type are the same number, so
 * all three must stay in step.
 */
package com.galleza.soulmatch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import app.main.core.TabPage
import com.facebook.fresco.animation.drawable.AnimatedDrawable2
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.bean.TimelinePostBean
import com.galleza.soulmatch.repository.entity.UserTimelineEntity
import com.galleza.soulmatch.util.loadAvatar
import lib.app.core.player.HeartBackend
import com.quavatro.ingkee.fresco.widget.SafetySimpleDraweeView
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

/**
 * The home screen's timeline tab: the recommend feed (tab type 0) and the follow feed (1) on a pager, and the post
 * button, which picks media for a new post.
 */
class TimelineFragment : Fragment(), TabPage {

    companion object {
        /**
         * Scene names sent with the presentation track; only the recommend scene also reports each
         * post to RecTracker.
         */
        private const val SCENE_REC = "dynaRecommend"
        private const val SCENE_FOLLOW = "dynaFollow"
    }

    /**
     * Created on first use and scoped to this fragment, so it outlives view recreation; the
     * factory ignores the requested class and builds a TimelineViewModel.
     */
    private val viewModel: TimelineViewModel by lazy {
        ViewModelProvider(this, TimelineViewModelFactoryProvider()).get(TimelineViewModel::class.java)
    }
    /**
     * Index 0 is the recommend feed and 1 the follow feed; the list size is the pager's page
     * count, and the adapters are fields of the fragment, so their posts outlive the page views.
     */
    private val adapters = List(2) { TimelineAdapter(this) }
    private var bottomDialog: MediaPickDialog? = null

    /** The feed shown: 0 recommend, 1 follow. */
    val tabType: Int
        get() = view?.findViewById<ViewPager>(R.id.timelineViewPager)?.currentItem ?: 0

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_timeline, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.timelinePost).setOnClickListener(InitPostClickListener())
        val pager = view.findViewById<ViewPager>(R.id.timelineViewPager)
        val tabs = listOf<TextView>(view.findViewById(R.id.timelineTabRecommend), view.findViewById(R.id.timelineTabFollow))
        // Each page is a fresh RecyclerView built on demand, and the view itself is the page key,
        // so isViewFromObject compares identity.
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = adapters.size
            override fun isViewFromObject(view: View, item: Any) = view === item
            override fun instantiateItem(container: ViewGroup, position: Int): Any = RecyclerView(container.context).also {
                it.layoutManager = LinearLayoutManager(container.context)
                it.adapter = adapters[position]
                container.addView(it)
            }

            // Only the RecyclerView is dropped; its adapter stays in adapters and keeps its posts
            // for when the page is rebuilt.
            override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)
        }
        // Colours the label at index tab with the primary colour and the other with the normal
        // one, e.g. mark(1) highlights Follow and greys Recommend.
        val mark = { tab: Int ->
            tabs.forEachIndexed { i, it ->
                it.setTextColor(ContextCompat.getColor(it.context, if (i == tab) R.color.colorPrimary else R.color.tab_normal))
            }
        }
        // A label tap only moves the pager; highlighting and loading happen in onPageSelected, so
        // taps and swipes share one path.
        tabs.forEachIndexed { i, it -> it.setOnClickListener { pager.currentItem = i } }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                mark(position)
                viewModel.load(position)
            }
        })
        // Observers are tied to viewLifecycleOwner, so they go away with the view and are added
        // again on the next onViewCreated.
        adapters.forEachIndexed { tab, adapter ->
            viewModel.feed(tab).observe(viewLifecycleOwner, Observer { posts ->
                adapter.posts = posts
                // A full refresh, since each emission replaces the whole list.
                adapter.notifyDataSetChanged()
                // Each post is tracked with its index in the list as its position; tab 0 reports
                // under the recommend scene, any other tab under follow.
                presentTrack(lifecycleScope, if (tab == 0) SCENE_REC else SCENE_FOLLOW, posts.mapIndexed { i, it ->
                    TimelineItem(it.post.postId, it.post.content.type, it.post.uid, it.token, i)
                })
            })
        }
        // The first feed loads when the home screen selects this tab (onTabSelected).
        mark(0)
    }

    /**
     * tabType reads the pager's current item, falling back to 0 when the view does not exist yet.
     */
    override fun onTabSelected() = viewModel.load(tabType)

    override fun refreshPage() = viewModel.load(tabType)

    /** The posts of one feed. */
    class TimelineAdapter(val fragment: TimelineFragment) : RecyclerView.Adapter<TimelineAdapter.FallsHolder>() {
        // Set only by the fragment's feed observer, which then calls notifyDataSetChanged.
        var posts: List<TimelinePost> = emptyList()

        override fun getItemCount() = posts.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            FallsHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_timeline_post, parent, false))

        override fun onBindViewHolder(holder: FallsHolder, position: Int) = holder.bind(posts[position])

        /**
         * A post's row: its author and family tag, text, media (a tap opens them at that one), likes (a tap likes or
         * unlikes, with the animation) and comment count; a tap elsewhere opens the post.
         */
        class FallsHolder(val adapter: TimelineAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
            // Set by bind; item() and uid throw if read before the first bind.
            private lateinit var item: TimelinePost
            /** The like animation's view: shown while it plays. */
            val player: ImageView = itemView.findViewById(R.id.timelineItemLikePlayer)
            // The same view as player, under a second name; bindLike hides the animation through
            // it.
            val anim: View = player
            private val like = itemView.findViewById<TextView>(R.id.timelineItemLike)
            private val comment = itemView.findViewById<TextView>(R.id.timelineItemComment)
            val timelineCache = HashMap<String, LiveData<*>>()
            var timelineLiveData: LiveData<UserTimelineEntity>? = null

            /** The author of the post. */
            val uid: Int get() = item.post.uid

            init {
                itemView.setOnClickListener(FallsHolderClick(this))
                // The heart drawable is wrapped in HeartBackend and played by AnimatedDrawable2;
                // the !! throws if the drawable cannot be loaded, and the listener receives this
                // holder.
                player.setImageDrawable(AnimatedDrawable2(HeartBackend(ContextCompat.getDrawable(itemView.context, R.drawable.linking_renewal_heart)!!))
                    .apply { setAnimationListener(PlayerAnimationListener(this@FallsHolder)) })
            }

            fun item(): TimelinePost = item

            // Holders are recycled, so every view, listener and visibility is set again here for
            // the new post.
            fun bind(post: TimelinePost) {
                item = post
                val bean = post.post
                itemView.findViewById<SafetySimpleDraweeView>(R.id.timelineItemAvatar).loadAvatar(post.user.portrait, post.user.gender, true)
                itemView.findViewById<TextView>(R.id.timelineItemNick).text = post.user.nick
                itemView.findViewById<TextView>(R.id.timelineItemText).text = bean.content.text
                itemView.findViewById<TextView>(R.id.timelineItemFamily).run {
                    // With no family the tag is hidden and its click listener set to null, so a
                    // recycled row keeps no earlier family's handler.
                    visibility = if (post.family == null) View.GONE else View.VISIBLE
                    text = post.family?.name
                    setOnClickListener(post.family?.let { FallsHolderTimelineClick(it) })
                }
                val media = itemView.findViewById<GridLayout>(R.id.timelineItemMedia)
                // Cleared first, or a recycled row would keep the previous post's thumbnails
                // beside the new ones.
                media.removeAllViews()
                val urls = bean.content.shownImages().map { it.url }
                // Square thumbnails a quarter of the screen width: on a 1080 px wide screen each
                // is 270 px, with 8 px right and bottom margins.
                val size = itemView.resources.displayMetrics.widthPixels / 4
                urls.forEachIndexed { index, url ->
                    media.addView(SafetySimpleDraweeView(itemView.context).apply {
                        layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { setMargins(0, 0, 8, 8) }
                        setImageURI(url)
                        // A new handler is built per tap with the image count and the tapped
                        // index, so it opens the media at that image.
                        setOnClickListener { FallsItemPositionHandler(this@FallsHolder, urls.size, bean, post).invoke(index) }
                    })
                }
                // Rebuilt per bind so the listener holds this post's bean rather than an earlier
                // row's.
                like.setOnClickListener(LikeClickListener(this, bean, post))
                // Not animated, so a recycled row never shows an animation started for another
                // post.
                bindLike(bean, false)
                updateCommentCount(bean)
            }

            /** Shows the likes; a like with [animated] leaves a running animation on. */
            fun bindLike(bean: TimelinePostBean, animated: Boolean) {
                // With animated true the visibility is left unchanged, so a playing animation is
                // not cut off.
                if (!animated) anim.visibility = View.GONE
                updateLike(bean)
            }

            fun updateLike(bean: TimelinePostBean) {
                // Only likeStatus 1 counts as liked; any other value shows the unliked string and
                // colour.
                like.isSelected = bean.likeStatus == 1
                like.text = itemView.context.getString(if (like.isSelected) R.string.timeline_liked else R.string.timeline_like, bean.likeCount)
                like.setTextColor(ContextCompat.getColor(itemView.context, if (like.isSelected) R.color.colorPrimary else R.color.tab_normal))
            }

            fun updateCommentCount(bean: TimelinePostBean) {
                // The count is formatted into the comment string on each bind.
                comment.text = itemView.context.getString(R.string.timeline_comment, bean.commentCount)
            }
        }
    }

    private object ParentViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory = ParentViewModelFactory()
    }

    private class ParentViewModelFactory : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            throw IllegalStateException("parentViewModel does not init")
        }
    }

    private object TimelineViewModelFactoryProvider : Function0<ViewModelProvider.Factory> {
        override fun invoke(): ViewModelProvider.Factory = TimelineViewModelFactory()
    }

    private class TimelineViewModelFactory : ViewModelProvider.Factory {
        /**
         * The unchecked cast holds because this factory is only asked for TimelineViewModel.
         */
        override fun <T : ViewModel> create(modelClass: Class<T>): T = TimelineViewModel() as T
    }

    /**
     * Inner so it can reach the fragment's activity, viewModel and tabType.
     */
    private inner class InitPostClickListener : View.OnClickListener {

        override fun onClick(v: View) {
            // A rapid repeat tap is ignored, so two pickers are not stacked.
            if (ViewClickUtils.isFastClick(v)) {
                return
            }
            val job =
                GlobalScope.launch(Dispatchers.Main) {
                    // If the fragment is no longer attached to an activity, nothing opens.
                    activity?.let {
                        // Picked media and their type go to a new TimelinePostDialog; its callback
                        // reloads the feed shown at that moment, since tabType is read then.
                        bottomDialog = MediaPickDialog(it) { mediaList, type ->
                            activity?.let { activity ->
                                TimelinePostDialog(activity) { viewModel.load(tabType) }.apply {
                                    setMedia(mediaList, type)
                                }.show()
                            }
                        }
                        bottomDialog?.run {
                            show()
                        }
                    }
                }

            // The launched job is handed to CoroutineViewBinder together with the tapped view.
            CoroutineViewBinder.bind(job, v)
        }
    }

    /**
     * Runs on Dispatchers.IO inside the given scope, here lifecycleScope, so it ends when the
     * fragment's lifecycle is destroyed; any exception is swallowed so tracking never breaks the
     * feed.
     */
    private fun presentTrack(scope: CoroutineScope, scene: String, list: List<TimelineItem>) {
        scope.launch(Dispatchers.IO) {
            try {
                val track = PostPresentTrack(scene)
                for (item in list) {
                    // Every post adds one entry with its type as a string, e.g. a recommend feed
                    // of three posts gives three entries plus three RecTracker calls at positions
                    // 0, 1 and 2, while a follow feed gives the entries only.
                    track.list.add(PostBasic(item.postId, item.postType.toString()))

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

                // Sent once, after the loop, for the whole list.
                track.send()
            } catch (ignore: Exception) {
            }
            // back on the main thread once the track has been sent
            scope.launch(Dispatchers.Main) {
            }
        }
    }
}
