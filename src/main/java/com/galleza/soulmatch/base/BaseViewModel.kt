package com.galleza.soulmatch.base

import androidx.lifecycle.ViewModel

/** The app's view model base; requests run in its viewModelScope and end with it. */
open class BaseViewModel : ViewModel()
