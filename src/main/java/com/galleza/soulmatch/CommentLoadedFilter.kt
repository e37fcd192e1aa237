/*
 * Predicate that accepts a comment result only when its code equals 5.
 */
package com.galleza.soulmatch

internal object CommentLoadedFilter : (TimelinePostActivity.CommentResult<*>) -> Boolean {
    override fun invoke(it: TimelinePostActivity.CommentResult<*>): Boolean {
        return it.code == 5
    }
}
