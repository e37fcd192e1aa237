/*
 * Orders items by MessageBean.sortKey, casting each argument, so other types throw
 * ClassCastException.
 */
package com.galleza.soulmatch.strategy

import com.galleza.soulmatch.bean.MessageBean

class MessageSortKeyComparator<T> : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o1 as MessageBean).sortKey, (o2 as MessageBean).sortKey)
    }
}
