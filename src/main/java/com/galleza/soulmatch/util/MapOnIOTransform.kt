/*
 * Wraps a plain function as a suspend function that calls it directly in the caller's context,
 * without switching dispatcher.
 */
package com.galleza.soulmatch.util

class MapOnIOTransform<T, R>(private val transform: (T) -> R) : suspend (T) -> R {
    override suspend fun invoke(value: T): R {
        return transform(value)
    }

}
