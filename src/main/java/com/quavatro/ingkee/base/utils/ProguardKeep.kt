package com.quavatro.ingkee.base.utils

/**
 * Marker for classes whose names and members must survive shrinking (Gson beans, parcelables, entities):
 * the keep rule matches every class that implements it.
 */
interface ProguardKeep
