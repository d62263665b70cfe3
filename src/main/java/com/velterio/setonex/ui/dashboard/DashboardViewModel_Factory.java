/*
 * Produces a DashboardViewModel from a SettingsRepository and an AuthRepository. Each get call
 * reads both providers again and builds a new view model, with nothing cached here. create only
 * stores the providers. newInstance calls the constructor directly when both repositories are
 * already resolved, which skips the providers.
 */
package com.velterio.setonex.ui.dashboard;

import com.velterio.setonex.data.repository.AuthRepository;
import com.velterio.setonex.data.repository.SettingsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<SettingsRepository> settingsRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DashboardViewModel_Factory(Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.settingsRepositoryProvider = settingsRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // The order must match the constructor, settings repository first and then auth repository.
    // Since both parameters are distinct repository types, swapping the providers would not
    // compile.
    return newInstance(settingsRepositoryProvider.get(), authRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<SettingsRepository> settingsRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DashboardViewModel_Factory(settingsRepositoryProvider, authRepositoryProvider);
  }

  public static DashboardViewModel newInstance(SettingsRepository settingsRepository,
      AuthRepository authRepository) {
    return new DashboardViewModel(settingsRepository, authRepository);
  }
}
