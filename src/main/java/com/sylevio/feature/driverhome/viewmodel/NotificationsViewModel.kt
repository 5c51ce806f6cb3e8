/*
 * Exposes the driver's notification list and unread count as one screen state and passes read
 * marks on to the repository. uiState merges the repository's two observed flows. markAsRead and
 * markAllAsRead only launch repository writes, so the screen sees their effect when those flows
 * emit again. The companion factory builds the model around a NotificationsFeatureRepository for
 * ViewModelProvider.
 */
package com.sylevio.feature.driverhome.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.sylevio.feature.driverhome.repository.NotificationsFeatureRepository
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class NotificationsViewModel(
    private val repository: NotificationsFeatureRepository
) : ViewModel() {
    /**
     * combine emits only after both flows have produced a value, and until then collectors get the
     * empty NotificationsUiState. WhileSubscribed(5_000) keeps collecting upstream for 5 s after
     * the last collector leaves, so a quick configuration change does not restart it.
     */
    val uiState: StateFlow<NotificationsUiState> = combine(
        repository.notificationRepository.observeNotifications(),
        repository.notificationRepository.observeUnreadCount()
    ) { notifications, unreadCount ->
        NotificationsUiState(unreadCount = unreadCount, notifications = notifications)
    }.stateIn(
        scope = viewModelScope,
        started = SharingStarted.WhileSubscribed(5_000),
        initialValue = NotificationsUiState()
    )

    fun markAllAsRead() {
        viewModelScope.launch { repository.notificationRepository.markAllAsRead() }
    }

    fun markAsRead(notificationId: String) {
        viewModelScope.launch { repository.notificationRepository.markAsRead(notificationId) }
    }

    companion object {
        /**
         * create ignores modelClass and returns a NotificationsViewModel whatever class is asked
         * for. The unchecked cast assumes that class was requested.
         */
        fun factory(repository: NotificationsFeatureRepository): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = NotificationsViewModel(repository) as T
        }
    }
}
