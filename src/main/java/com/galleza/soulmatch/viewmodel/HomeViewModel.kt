package com.galleza.soulmatch.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** State the home activity shares with its tab fragments. */
class HomeViewModel : ViewModel() {
    /** Whether today's daily task is done. */
    val didDailyTaskLiveData: LiveData<Boolean> = MutableLiveData(false)
}
