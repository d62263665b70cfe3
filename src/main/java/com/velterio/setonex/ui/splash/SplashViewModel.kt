/*
 * Exposes a single suspend check that asks the auth repository whether a session exists, returning
 * true when the user is logged in.
 */
package com.velterio.setonex.ui.splash

import androidx.lifecycle.ViewModel
import com.velterio.setonex.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class SplashViewModel @Inject constructor(
    private val authRepository: AuthRepository,
) : ViewModel() {

    suspend fun checkSession(): Boolean {
        return authRepository.isLoggedIn()
    }
}
