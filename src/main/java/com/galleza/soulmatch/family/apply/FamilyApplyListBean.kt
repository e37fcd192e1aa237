package com.galleza.soulmatch.family.apply

import com.galleza.soulmatch.family.bean.FamilyMember
import com.google.gson.annotations.SerializedName
import com.quavatro.ingkee.base.utils.ProguardKeep

/** A page of the users asking to join a family. */
class FamilyApplyListBean(@SerializedName("list") val list: List<FamilyMember>? = null) : ProguardKeep
