/*
 * Both extensions pass the value to postValue, which delivers it later on the main thread, and
 * return the same LiveData so calls can be chained.
 */
package com.zalverel.ui.global.extensions

import androidx.lifecycle.MutableLiveData

fun <T : Any> MutableLiveData<T>.default(initialValue: T): MutableLiveData<T> = apply {
    postValue(initialValue)
}

fun <T : Any> MutableLiveData<T>.set(newValue: T): MutableLiveData<T> = apply {
    postValue(newValue)
}
