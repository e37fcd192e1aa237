// Stand-in for ObjectBox's API hint annotation: marks generated members not meant for app code.
package io.objectbox.annotation.apihint

@Retention(AnnotationRetention.BINARY)
annotation class Internal
