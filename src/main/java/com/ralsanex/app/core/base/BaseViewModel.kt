package com.ralsanex.app.core.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive

/**
 * Cancels viewModelScope when the ViewModel is cleared, if the scope is still active, before the
 * superclass cleanup.
 */
open class BaseViewModel : ViewModel() {
    override fun onCleared() {
        if (viewModelScope.isActive) {
            viewModelScope.cancel()
        }
        super.onCleared()
    }
}
