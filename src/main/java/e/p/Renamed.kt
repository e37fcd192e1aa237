package e.p

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Lifecycle

// Members of real androidx.lifecycle classes, called by their shrunk names.

/** LiveData.observe */
fun <T> LiveData<T>.i(owner: LifecycleOwner, observer: Observer<in T>) = observe(owner, observer)

/** MutableLiveData.postValue */
fun <T> MutableLiveData<T>.m(value: T) = postValue(value)

/** MutableLiveData.setValue */
fun <T> MutableLiveData<T>.p(value: T) = setValue(value)

/** LifecycleRegistry.setCurrentState */
fun LifecycleRegistry.k(state: Lifecycle.State) = setCurrentState(state)
