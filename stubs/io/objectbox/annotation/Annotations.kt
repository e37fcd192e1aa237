// Stand-in for ObjectBox's entity annotations (the real library's native store does not load here).
package io.objectbox.annotation

/** Marks a class as stored in a box. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity

/** Marks the long id field; 0 means new, and put assigns the next id. */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class Id
