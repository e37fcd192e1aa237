package com.galleza.soulmatch.message

/**
 * Does nothing, so a failed check leaves the stored family id unchanged.
 */
private object CheckSelfFamilyFailure : (Exception) -> Unit {
    override fun invoke(e: Exception) {
        // Failures of the family check are ignored.
    }
}
