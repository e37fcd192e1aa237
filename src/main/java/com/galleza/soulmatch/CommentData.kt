package com.galleza.soulmatch

import com.galleza.soulmatch.bean.TimelineComment

/** One row of the post screen's comment list. */
class CommentData(val comment: TimelineComment)
