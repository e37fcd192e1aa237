package com.galleza.soulmatch.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galleza.soulmatch.bean.TimelinePost
import com.galleza.soulmatch.util.reqViewModel
import lib.app.core.api.TimelineApi

/** The timeline's feeds by tab type (0 recommend, 1 follow): the first page of each, loaded again on [load]. */
class TimelineViewModel : ViewModel() {
    private val feeds = List(2) { MutableLiveData<List<TimelinePost>>() }

    fun feed(tabType: Int): LiveData<List<TimelinePost>> = feeds[tabType]

    fun load(tabType: Int) {
        reqViewModel(TimelineApi::class.java, { feed(tabType) }, success = { feeds[tabType].value = it.data?.list.orEmpty() })
    }
}
