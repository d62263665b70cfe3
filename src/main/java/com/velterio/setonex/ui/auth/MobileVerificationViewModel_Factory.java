/*
 * Creates a MobileVerificationViewModel from an AuthRepository and a SavedStateHandle. Each get
 * call reads both providers again and returns a new view model, with no caching here. create only
 * stores the two providers. newInstance calls the constructor directly when both values are
 * already resolved, which skips the providers entirely.
 */
package com.velterio.setonex.ui.auth;

import androidx.lifecycle.SavedStateHandle;

import com.velterio.setonex.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MobileVerificationViewModel_Factory implements Factory<MobileVerificationViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  public MobileVerificationViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
  }

  @Override
  public MobileVerificationViewModel get() {
    // The arguments must follow the constructor's order, repository first and then the saved state
    // handle. Both providers are queried before the view model is built, so a failure in either
    // leaves no half-built object.
    return newInstance(authRepositoryProvider.get(), savedStateHandleProvider.get());
  }

  public static MobileVerificationViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SavedStateHandle> savedStateHandleProvider) {
    return new MobileVerificationViewModel_Factory(authRepositoryProvider, savedStateHandleProvider);
  }

  public static MobileVerificationViewModel newInstance(AuthRepository authRepository,
      SavedStateHandle savedStateHandle) {
    return new MobileVerificationViewModel(authRepository, savedStateHandle);
  }
}
