/*
 * Shows one timeline post as row 0 of a RecyclerView, with its comments in the rows below.
 * onCreate starts two separate requests: loadPost fills the header, and refreshComments fills the
 * comment list. Whichever of the two arrives last pushes the local comment count to the
 * repository. A send uses replyTo when it is set and reloads the list with reset once it succeeds.
 * The companion functions reach the activity's private state (replyTo, input, comments, adapter,
 * header) for code outside the class.
 */
package com.galleza.soulmatch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galleza.common.util.KeyboardUtils
import com.galleza.common.util.ToastUtils
import com.galleza.soulmatch.base.BaseActivity
import com.galleza.soulmatch.bean.TimelineComment
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.custom.TextureRenderView
import com.galleza.soulmatch.http.ApiPostCommentReplyBean
import com.galleza.soulmatch.util.reqViewModelScope
import com.galleza.soulmatch.view.PostActionDialog
import com.quavatro.ingkee.mechanism.config.Pickles
import com.cynorex.network.ApiResult
import com.galleza.soulmatch.repository.user.glue.UserModelRepositoryGlue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import lib.app.core.api.CommentApi
import lib.app.core.api.TimelineApi
import kotlin.jvm.internal.Ref

/**
 * A timeline post with its comments: a tap on a comment replies to it, a long press deletes it when it is yours or
 * the post is; the header's tips go away for good once tapped. A video post plays in the header.
 */
class TimelinePostActivity : BaseActivity() {
    /**
     * Only the post id and the optional param go into the extras; loadPost fetches the post again
     * by that id.
     */
    class Launcher(private val context: Context, private val post: TimelinePost, private val param: MiddleGroundParam? = null) {
        fun start() = context.startActivity(Intent(context, TimelinePostActivity::class.java)
            .putExtra("post_id", post.post.postId).putExtra("extra_param", param))
    }

    /** The comment list's answer: [code] 5 when loaded. */
    class CommentResult<T>(val code: Int, val data: T)

    /**
     * Holder for row 0; the adapter stores the last one it created in header, and getCurrentHolder
     * returns that one.
     */
    class CommentHeaderHolder(val view: View) : RecyclerView.ViewHolder(view) {
        fun setPlaying(playing: Boolean) {
            // The play control's label follows the playing flag: pause text while playing, play
            // text otherwise.
            view.findViewById<TextView>(R.id.timelinePostPlay).text = if (playing) "暂停" else "播放"
        }

        fun setControlsVisible(visible: Boolean) {
            view.findViewById<View>(R.id.timelinePostPlay).visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * The nick, text, row-click and long-press listeners each get this holder and the bound
     * CommentData, so each gesture goes to its own handler.
     */
    class CommentItemHolder(val view: View, val activity: TimelinePostActivity) : RecyclerView.ViewHolder(view) {
        fun bind(data: CommentData) {
            val comment = data.comment
            val uid = comment.commentUser.uid
            view.findViewById<TextView>(R.id.commentNick).apply {
                text = comment.commentUser.nick
                setOnClickListener(TimelinePostActivityCommentItemUserClickListener(uid, this@CommentItemHolder, data))
            }
            view.findViewById<TextView>(R.id.commentText).apply {
                // A reply is prefixed with the replied user's nick. orEmpty turns a null replyUser
                // into "", so a top-level comment shows only its text.
                val to = comment.replyUser?.let { "回复 ${it.nick}：" }.orEmpty()
                text = to + comment.content?.text.orEmpty()
                setOnClickListener { TimelinePostActivityCommentItemPerformClickTask(this@CommentItemHolder, it)() }
            }
            // A tap on the row starts a reply. The long-press listener also gets the commenter's
            // uid.
            view.setOnClickListener(TimelinePostActivityCommentItemReplyClickListener(this, data))
            view.setOnLongClickListener(TimelinePostActivityCommentItemLongClickListener(uid, this, data))
        }
    }

    /**
     * A missing extra becomes an empty id, which is still sent to the detail and comments
     * requests.
     */
    private val postId by lazy { intent.getStringExtra("post_id").orEmpty() }
    private val param by lazy { intent.getParcelableExtra<MiddleGroundParam>("extra_param") }
    private var post: TimelinePost? = null
    /**
     * Comments in display order; adapter position p shows comments[p - 1] because row 0 is the
     * header.
     */
    private val comments = mutableListOf<CommentData>()
    /**
     * Set after the first comment load; loadPost checks it so the count is synced only once both
     * requests have answered.
     */
    private var commentsLoaded = false
    /**
     * The comment the next submit replies to. It is cleared after a successful send and when that
     * comment is removed.
     */
    private var replyTo: CommentData? = null
    private var header: CommentHeaderHolder? = null
    private val player by lazy(PlayerFactory(this))
    private lateinit var input: EditText

    /**
     * The item count is comments.size + 1, so with no comments the list still shows the header
     * (count 1).
     */
    private val adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = comments.size + 1

        // Type 0 is the header at position 0; type 1 is every comment row.
        override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            if (viewType == 1) return CommentItemHolder(inflater.inflate(R.layout.item_timeline_post_comment, parent, false), this@TimelinePostActivity)
            return CommentHeaderHolder(inflater.inflate(R.layout.item_timeline_post_header, parent, false)).also {
                header = it
                // The tips show by default (true) until the stored flag turns false. The divider
                // shows exactly when the tips don't.
                val tips = Pickles.getDefaultPickle().get("showTimelineCommentTips", true)
                it.view.findViewById<View>(R.id.comment_tips).visibility = if (tips) View.VISIBLE else View.GONE
                it.view.findViewById<View>(R.id.comment_divider).visibility = if (tips) View.GONE else View.VISIBLE
                it.view.setOnClickListener(TimelinePostActivityCommentHeaderClickListener(it))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Position 0 binds the post. Any other position binds comments[position - 1], e.g.
            // position 3 shows the third comment.
            if (holder is CommentItemHolder) holder.bind(comments[position - 1]) else bindPost(holder as CommentHeaderHolder)
        }
    }

    /**
     * input must be assigned before submit or handleReply can run. The adapter is attached before
     * the loads start, so their notify calls reach a live list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_timeline_post)
        input = findViewById(R.id.timelinePostInput)
        findViewById<RecyclerView>(R.id.timelinePostComments).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        findViewById<View>(R.id.timelinePostSend).setOnClickListener { submit() }
        loadPost()
        refreshComments(this, true)
        // The IO task runs only when the screen was launched with a param. It runs in
        // lifecycleScope, so it ends with the activity.
        param?.let { lifecycleScope.launch(Dispatchers.IO) { TimelinePostActivityWorkOnIoTask4(this, it)() } }
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the screen leaves the foreground.
        if (player.isPlaying) player.pause()
    }

    override fun onDestroy() {
        // Releases the player before the base class tears down.
        player.release()
        super.onDestroy()
    }

    /**
     * On success the header row is rebound. If the comments came first, the count is synced here,
     * because refreshComments' own sync found no post then. A failure toasts the server's message.
     */
    private fun loadPost() {
        reqViewModelScope(this, TimelineApi::class.java, { it.detail(postId) }, success = {
            post = it.data
            adapter.notifyItemChanged(0)
            if (commentsLoaded) syncCommentCount()
        }, failure = { ToastUtils.show(it.errorMsg) })
    }

    /**
     * Leaves the header as inflated while the post is not loaded; loadPost later calls
     * notifyItemChanged(0) to rebind it.
     */
    private fun bindPost(holder: CommentHeaderHolder) {
        val post = post ?: return
        holder.view.findViewById<TextView>(R.id.timelinePostNick).text = post.user.nick
        holder.view.findViewById<TextView>(R.id.timelinePostText).text = post.post.content.text
        // A post without a video URL hides the video view. A click toggles the player with that
        // URL on the header's render view.
        val video = post.post.content.video?.url.orEmpty()
        holder.view.findViewById<View>(R.id.timelinePostVideo).apply {
            visibility = if (video.isEmpty()) View.GONE else View.VISIBLE
            setOnClickListener { player.toggle(video, holder.view.findViewById<TextureRenderView>(R.id.timelinePostRender)) }
        }
    }

    /** Tells the screens that show the post (the feed's row) its comment count. */
    private fun syncCommentCount() = post?.post?.let {
        // The count is the number of comments held locally. It is written into the post, which is
        // then stored through the author's repository.
        it.commentCount = comments.size
        UserModelRepositoryGlue.of(it.uid).updatePost(it.toEntity())
    }

    /** Sends the input as a comment on the post, or as a reply to the comment tapped before. */
    private fun submit() {
        // The text is trimmed, so blank or whitespace-only input sends nothing.
        val text = input.text.toString().trim()
        if (text.isEmpty()) return
        // Captured now, so a reply target chosen while the request is in flight does not affect
        // this send.
        val target = replyTo
        // Shared success step: it clears the input and reply target, restores the hint, hides the
        // keyboard and reloads the list with reset, so the new comment appears in server order.
        val sent = { _: ApiResult<TimelineComment> ->
            input.setText("")
            replyTo = null
            input.hint = "说点什么吧"
            KeyboardUtils.hideSoftInput(input)
            refreshComments(this, true)
        }
        // An exception in the worker shows a generic send-failed toast; failures reported by the
        // server go to PostCommentResultHandler.
        val failed = { _: Exception -> ToastUtils.show("发送评论失败") }
        if (target == null) {
            reqViewModelScope(this, CommentApi::class.java, { it.comment(postId, text) }, success = {
                sent(it)
                param?.let { p -> lifecycleScope.launch(Dispatchers.IO) { TimelinePostActivityWorkOnIoTask5(this, p)() } }
            }, failure = PostCommentResultHandler, workerFailure = failed)
            return
        }
        // Held in a Ref so the same bean instance reaches both the request and
        // PostCommentReplyTask.
        val reply = Ref.ObjectRef<ApiPostCommentReplyBean>()
        // The reply carries the post id, the target comment's id and that comment's author uid.
        reply.element = ApiPostCommentReplyBean(postId, target.comment.commentId, target.comment.commentUser.uid, text)
        reqViewModelScope(this, CommentApi::class.java, { it.reply(reply.element) }, success = {
            sent(it)
            param?.let { p -> lifecycleScope.launch(Dispatchers.IO) { PostCommentReplyTask(this, p, reply, text).run() } }
        }, failure = PostCommentResultHandler, workerFailure = failed)
    }

    companion object {
        /**
         * The code refreshComments puts into every CommentResult it builds, which
         * CommentLoadedFilter then checks.
         */
        private const val LOADED = 5

        fun getCurrentHolder(activity: TimelinePostActivity): CommentHeaderHolder? = activity.header

        /** The post's author, as far as the comments need. */
        fun getPostUser(activity: TimelinePostActivity) = TimelineComment.User(activity.post?.post?.uid ?: 0)

        /**
         * Null when the screen was launched without a param.
         */
        fun getMiddleGroundParam(activity: TimelinePostActivity): MiddleGroundParam? = activity.param

        /** Makes the next comment sent a reply to [data]. */
        fun handleReply(activity: TimelinePostActivity, data: CommentData) {
            activity.replyTo = data
            activity.input.hint = "回复 ${data.comment.commentUser.nick}"
            KeyboardUtils.openKeyBoard(activity.input)
        }

        /** Offers to delete [data]. */
        fun handleComment(activity: TimelinePostActivity, data: CommentData) {
            PostActionDialog(activity, true, CommentLongClickHandler(activity, data)).apply {
                show()
                action.text = "删除评论"
            }
        }

        /**
         * Clears replyTo if it pointed at the removed comment, so the next send is not a reply to
         * it. The count is not synced here.
         */
        fun removeComment(activity: TimelinePostActivity, data: CommentData) {
            activity.comments.remove(data)
            if (activity.replyTo == data) activity.replyTo = null
            activity.adapter.notifyDataSetChanged()
        }

        /** Loads the comments again; with [reset] the list is the server's, else the new ones are added. */
        fun refreshComments(activity: TimelinePostActivity, reset: Boolean) {
            // Null data becomes an empty list. With reset, the local list is cleared first. Only
            // ids not already held are added, e.g. holding 1 and 2 and receiving 2 and 3 without
            // reset leaves 1, 2, 3.
            reqViewModelScope(activity, CommentApi::class.java, { it.comments(activity.postId) }, success = { answer ->
                val result = CommentResult(LOADED, answer.data?.comments.orEmpty().map(::CommentData))
                if (!CommentLoadedFilter(result)) return@reqViewModelScope
                if (reset) activity.comments.clear()
                activity.comments.addAll(result.data.filter { new -> activity.comments.none { it.comment.commentId == new.comment.commentId } })
                activity.adapter.notifyDataSetChanged()
                activity.commentsLoaded = true
                activity.syncCommentCount()
            })
        }
    }
}
