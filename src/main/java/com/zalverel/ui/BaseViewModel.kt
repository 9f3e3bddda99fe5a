/*
 * Holds a screen's UI state of type S in a shared flow that replays its last value, and seeds the
 * flow with defaultState on creation. Each update is emitted from a new viewModelScope coroutine,
 * and runAndEmitState runs its block in that same coroutine just before emitting.
 */
package com.zalverel.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel<S : Any>(defaultState: S) : ViewModel() {
    /**
     * Replays the latest state, so a collector that subscribes later still gets the current one.
     */
    private val _state = MutableSharedFlow<S>(replay = 1)

    val state: SharedFlow<S>
        get() = _state.asSharedFlow()

    init {
        viewModelScope.launch {
            _state.emit(defaultState)
        }
    }

    fun emitState(newState: S) {
        viewModelScope.launch {
            _state.emit(newState)
        }
    }

    fun runAndEmitState(
        runBeforeEmitting: () -> Unit,
        newState: S
    ) {
        viewModelScope.launch {
            runBeforeEmitting()
            _state.emit(newState)
        }
    }
}
