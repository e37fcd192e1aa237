package lib.foundation.common.repository

import com.galleza.soulmatch.repository.entity.FamilyModelEntity

/** What the family strategies write to: the stored families and the families being loaded. */
interface FamilyCacheHelper {
    fun familyProvider(): FamilyProvider

    /** Family id to whether its detail is being fetched. */
    fun loadingMap(): MutableMap<Int, Boolean>

    interface FamilyProvider {
        /** Stores [entity] and tells its observers. */
        fun put(entity: FamilyModelEntity)

        /** Tells the observers of family [fid] that it could not be loaded. */
        fun showError(fid: Int, code: Int, message: String)
    }
}
