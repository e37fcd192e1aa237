// Stand-in: the timeline part of the app's back end (posts, likes, publishing, comments), in memory, over
// UserBackend's profiles and uploads.
package server

/**
 * Posts. The recommend feed (tab 0) lists everyone's posts, newest first; the follow feed lists those of the users
 * the asker follows ([State.follows]) and their own. A user likes a post once (1100 after that) and unlikes it. A post
 * is published from files uploaded before (1005 otherwise): images or one video. Calls name the asker by `uid`.
 */
class TimelineBackend(private val server: BackendServer) {
    val state = State()

    class State {
        var nextId = 1

        /** Posts by id, oldest first. */
        val posts = LinkedHashMap<String, Post>()

        /** The users each user follows. */
        val follows = LinkedHashMap<Int, MutableSet<Int>>()
    }

    /** A post: [type] 0 text, 1 images, 2 a video. */
    class Post(val id: String, val uid: Int, val text: String, val type: Int, val images: List<String>,
               val video: String = "", val cover: String = "", val duration: Int = 0) {
        val time = System.currentTimeMillis()
        val likes = LinkedHashSet<Int>()
    }

    /** Adds a post of [uid], as publishing it would. */
    fun add(uid: Int, text: String, images: List<String> = emptyList()): Post = put(uid, text, if (images.isEmpty()) 0 else 1, images)

    private fun put(uid: Int, text: String, type: Int, images: List<String>, video: String = "", cover: String = "", duration: Int = 0) =
        Post("p${state.nextId++}", uid, text, type, images, video, cover, duration).also { state.posts[it.id] = it }

    /** Post [post] as user [asker] reads it (the app's TimelinePost). */
    private fun view(post: Post, asker: Int): Map<String, Any?> {
        val author = server.users.state.users[post.uid]
        val family = server.users.state.familyOf[post.uid]?.let { server.families.state.families[it] }
        return mapOf(
            "post" to mapOf(
                "postId" to post.id, "uid" to post.uid, "likeStatus" to if (asker in post.likes) 1 else 0,
                "likeCount" to post.likes.size, "commentCount" to comments.count { it.postId == post.id }, "createTime" to post.time,
                "content" to mapOf("type" to post.type, "text" to post.text, "images" to post.images.map { mapOf("url" to it) },
                    "video" to mapOf("url" to post.video, "cover" to post.cover, "duration" to post.duration))
            ),
            "user" to mapOf("id" to post.uid, "nick" to author?.nick.orEmpty(), "portrait" to author?.portrait.orEmpty(),
                "gender" to (author?.gender ?: 0)),
            "family" to family?.let { mapOf("id" to it.fid, "name" to it.name) },
            "token" to "t${post.id}", "expr" to "feed"
        )
    }

    init {
        // Posts and likes (TimelineApi).
        server.route("/api/timeline/feed") { call ->
            val uid = call.int("uid") ?: 0
            val offset = call.int("offset") ?: 0
            val followed = state.follows[uid].orEmpty() + uid
            val posts = state.posts.values.reversed().filter { call.int("tab") == 0 || it.uid in followed }
            val page = posts.drop(offset).take(PAGE)
            BackendServer.ok(mapOf("list" to page.map { view(it, uid) }, "offset" to offset + page.size,
                "hasMore" to (offset + page.size < posts.size)))
        }
        server.route("/api/timeline/like") { call ->
            val post = state.posts[call.param("post_id")] ?: return@route BackendServer.fail(1101, "动态不存在")
            if (!post.likes.add(call.int("uid") ?: 0)) BackendServer.fail(1100, "已经赞过了") else BackendServer.ok()
        }
        server.route("/api/timeline/unlike") { call ->
            val post = state.posts[call.param("post_id")] ?: return@route BackendServer.fail(1101, "动态不存在")
            post.likes.remove(call.int("uid") ?: 0)
            BackendServer.ok()
        }
        server.route("/api/timeline/publish") { call ->
            val uid = call.int("uid") ?: 0
            val images = call.body.getAsJsonArray("images")?.map { it.asString }.orEmpty()
            val video = call.param("video").orEmpty()
            val media = images + listOf(video, call.param("cover").orEmpty()).filter { it.isNotEmpty() }
            if (media.any { it !in server.users.state.uploads }) return@route BackendServer.fail(1005, "文件不存在")
            val type = call.int("type") ?: 0
            if (type == 1 && images.isEmpty() || type == 2 && video.isEmpty()) return@route BackendServer.fail(1005, "请选择图片或视频")
            val post = put(uid, call.param("text").orEmpty(), type, images, video, call.param("cover").orEmpty(), call.int("duration") ?: 0)
            BackendServer.ok(view(post, uid))
        }
        server.route("/api/timeline/detail") { call ->
            val post = state.posts[call.param("post_id")] ?: return@route BackendServer.fail(1101, "动态不存在")
            BackendServer.ok(view(post, call.int("uid") ?: 0))
        }
    }

    // Comments (CommentApi). A reply answers the writer of the comment it names; a comment is deleted by its writer
    // or the post's (1103: it is gone already). A comment on a post that is gone fails with no message.
    /** The comments on posts, oldest first. */
    val comments = java.util.concurrent.CopyOnWriteArrayList<Comment>()

    class Comment(val postId: String, val uid: Int, val replyUid: Int?, val text: String) {
        val id = "c${next++}"

        private companion object {
            var next = 1
        }
    }

    private fun commentView(comment: Comment) = mapOf(
        "postId" to comment.postId, "commentId" to comment.id, "commentUser" to commenter(comment.uid),
        "replyUser" to comment.replyUid?.let(::commenter), "content" to mapOf("text" to comment.text)
    )

    private fun commenter(uid: Int) = mapOf("uid" to uid, "nick" to server.users.state.users[uid]?.nick.orEmpty())

    private fun addComment(uid: Int, postId: String, text: String, replyUid: Int?): Any {
        if (postId !in state.posts) return BackendServer.fail(1101, "")
        if (text.isBlank()) return BackendServer.fail(1102, "评论内容不能为空")
        return BackendServer.ok(commentView(Comment(postId, uid, replyUid, text).also { comments += it }))
    }

    init {
        server.route("/api/timeline/comments") { call ->
            BackendServer.ok(mapOf("comments" to comments.filter { it.postId == call.param("post_id") }.map(::commentView)))
        }
        server.route("/api/timeline/comment") { call ->
            addComment(call.int("uid") ?: 0, call.param("post_id").orEmpty(), call.param("content").orEmpty(), null)
        }
        server.route("/api/timeline/comment/reply") { call ->
            val target = comments.find { it.id == call.param("commentId") } ?: return@route BackendServer.fail(1103, "该评论已被删除")
            addComment(call.int("uid") ?: 0, target.postId, call.param("content").orEmpty(), target.uid)
        }
        server.route("/api/timeline/comment/delete") { call ->
            val uid = call.int("uid") ?: 0
            val comment = comments.find { it.id == call.param("commentId") } ?: return@route BackendServer.fail(1103, "该评论已被TA删除了")
            if (comment.uid != uid && state.posts[comment.postId]?.uid != uid) return@route BackendServer.fail(1104, "只能删除自己的评论")
            comments.remove(comment)
            BackendServer.ok()
        }
    }

    companion object {
        const val PAGE = 20
    }
}
