package com.galleza.soulmatch.family.bean

import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A family as the server describes it; [fid] is its id. */
open class FamilyDetailModel : ProguardKeep {
    @SerializedName("fid")
    var fid: Int = 0
}
