package e.p

import androidx.lifecycle.MutableLiveData

/**
 * androidx.lifecycle.MutableLiveData under its shrunk name: `m` = postValue, `p` = setValue,
 * `e` = getValue.
 */
open class u_2<T> : MutableLiveData<T> {
    constructor() : super()
    constructor(value: T) : super(value)

    fun m(value: T) = postValue(value)

    fun p(value: T) = setValue(value)

    fun e(): T? = value
}
