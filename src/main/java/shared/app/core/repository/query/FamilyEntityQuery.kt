package shared.app.core.repository.query

import com.galleza.soulmatch.repository.entity.FamilyModelEntity
import com.galleza.soulmatch.repository.family.FamilyModelRepository

object FamilyEntityQuery {
    /** The stored family [fid] in [repository], or null. */
    fun find(repository: FamilyModelRepository, fid: Int): FamilyModelEntity? = repository.get(fid)
}
