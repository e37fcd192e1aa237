package app.family.mapper

import com.galleza.soulmatch.discover.SimpleUser
import com.galleza.soulmatch.family.http.SimpleFamily
import com.galleza.soulmatch.repository.entity.FamilyModelEntity

/**
 * Income is always 0 in the result; the owner's SimpleUser shows the owner's portrait.
 */
fun FamilyModelEntity.toSimpleFamily() = SimpleFamily(
    fId = id,
    fOUid = oUid,
    fName = name,
    fPortrait = portrait,
    fDesc = description,
    fStatus = status,
    fMembers = mCount,
    fIncome = 0,
    vDay = vDay,
    vWeek = vWeek,
    vTotal = vTotal,
    fOwner = SimpleUser(
        oUid,
        oName,
        oPortrait,
        oGender,
        oBirth
    )
)
