package com.galleza.soulmatch.repository.user

import com.google.gson.annotations.SerializedName

/** How the current user stands to [targetId]: [greet] 1 once they have said hello to them. */
class UserRelation(
    @SerializedName("target_id") var targetId: Int = 0,
    var greet: Int = 0
)

class UserRelationWrapper(val relation: UserRelation)
