/*
 * Supplies the current relation of user uid within the glue's family, read from the shared
 * repository, and wraps it, or returns null when no relation has that uid.
 */
package com.galleza.soulmatch.repository.family.glue

import com.galleza.soulmatch.repository.family.FamilyRelationWrapper

private class ObserveRelationLambda(
        private val glue: FamilyModelRepositoryGlue,
        private val uid: Int): () -> FamilyRelationWrapper? {
    override fun invoke(): FamilyRelationWrapper? {
        return FamilyModelRepositoryGlue.repository
                .relations()
                .forFamily(glue.fid)
                .find { it.uid == uid }
                ?.let {
                    FamilyRelationWrapper(entity = it)
                }
    }
}
